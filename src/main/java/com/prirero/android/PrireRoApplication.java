/*
 * Holds process-wide state, set up once in onCreate. In order, onCreate stores the static
 * instance, sets up logging, injection, crash reporting, activity tracking and the image loader,
 * and sets the script HTTP callback. The Couchbase Lite manager, device server, HTTP client,
 * reporters and bundled translations are built lazily in synchronized getters on first use. The
 * current event, nav maps and nav URIs are plain fields that other code sets and reads. An inner
 * lifecycle callback tracks the activity in front and counts started activities, running the
 * active event's show and hide scripts when that count leaves or returns to zero.
 */
package com.prirero.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.couchbase.lite.JavaContext;
import com.couchbase.lite.Manager;
import com.couchbase.lite.View;
import com.couchbase.lite.javascript.JavaScriptViewCompiler;
import com.couchbase.lite.router.jsapi.Router;
import com.fasterxml.jackson.core.type.TypeReference;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.prirero.android.api.PrireRoServer;
import com.prirero.android.appscripts.core.AsGlobalEventHandlers;
import com.prirero.android.appscripts.core.HttpAsApiCallBack;
import com.prirero.android.branding.manager.BrandingManagerImpl;
import com.prirero.android.di.DaggerAppComponent;
import com.prirero.android.fragments.SpotManNavFragment;
import com.prirero.android.lock.app.managers.AppLockManager;
import com.prirero.android.models.AppManifest;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.prirero.android.metadata.PreferenceKeys;
import com.prirero.android.reporting.CrashReportingExceptionHandler;
import com.prirero.android.reporting.reporter.SentryAndroidReporter;
import com.prirero.android.reporting.reporter.SentryAppScriptsReporter;
import com.prirero.android.utils.AndroidUDID;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasActivityInjector;
import okhttp3.OkHttpClient;
import timber.log.Timber;

/**
 * The process: the Dagger graph, the current event and the device's own Couchbase server, the
 * shared HTTP client and reporters, and which activity is in front.
 */
public class PrireRoApplication extends Application implements HasActivityInjector {

    /**
     * Asset file that getBundledTrDocument reads once.
     */
    private static final String BUNDLED_TR_ASSET = "i18n.json";
    /**
     * Preference key under which startHttpServer stores its switch.
     */
    private static final String HTTP_SERVER_PREF = "cbl_http_server";
    /**
     * One limit in seconds, used by newHttpClient for connecting, reading and writing alike.
     */
    private static final int HTTP_TIMEOUT_SECONDS = 30;

    /**
     * Set at the start of onCreate, so getInstance returns null only before the application is
     * created.
     */
    private static PrireRoApplication instance;

    @Inject
    DispatchingAndroidInjector<Activity> dispatchingAndroidInjector;

    private PrireRoEvent activeEvent;
    private PrireRoServer deviceServer;
    private PrireRoServer remoteServer;
    private Manager couchbaseManager;
    private OkHttpClient httpClient;
    private SentryAndroidReporter androidReporter;
    private SentryAppScriptsReporter appScriptsReporter;
    /**
     * Null until first requested; afterwards it holds either the parsed asset or an empty map, and
     * is never null again.
     */
    private Map<String, Object> bundledTrDocument;
    /**
     * A concurrent map so other threads can read it. setAllNavs replaces the contents in place, so
     * a holder of the returned map sees the new navs, and can briefly see it empty between clear
     * and putAll.
     */
    private final Map<String, Map<String, Object>> allNavs = new ConcurrentHashMap<>();
    private String lastNavFragmentUri;
    private String lastRestoredNavFragmentUri;
    private SpotManNavFragment spotManNavFragment;
    private boolean accessDiagnosticScreen;
    /**
     * The activity most recently created or resumed; it is cleared only when that same activity is
     * destroyed.
     */
    private Activity currentActivity;
    /**
     * Number of activities between onStart and onStop; a value above zero means the app is on
     * screen.
     */
    private int startedActivities;

    public String fcmRegistrationToken;

    public static PrireRoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PrireRoLog.setUpLogsPreferences();
        // Fills dispatchingAndroidInjector, which activityInjector hands to each activity's
        // AndroidInjection.inject call.
        DaggerAppComponent.builder().application(this).build().inject(this);
        // Becomes the handler for uncaught exceptions on any thread that has no handler of its
        // own.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportingExceptionHandler());
        // Registered before any activity exists, so the started count and the current activity are
        // accurate from the first screen.
        registerActivityLifecycleCallbacks(new ActivityTracker());
        updateUniversalImageLoaderConfig();
        Router.setHttpJsApiCallBack(new HttpAsApiCallBack());
        AppLockManager.getInstance().init();
    }

    @Override
    public DispatchingAndroidInjector<Activity> activityInjector() {
        return dispatchingAndroidInjector;
    }

    // == the current event ==

    public PrireRoEvent getActiveEvent() {
        return activeEvent;
    }

    public void setActiveEvent(@Nullable PrireRoEvent activeEvent) {
        this.activeEvent = activeEvent;
    }

    public Map<String, Map<String, Object>> getAllNavs() {
        return allNavs;
    }

    public void setAllNavs(Map<String, Map<String, Object>> navs) {
        allNavs.clear();
        allNavs.putAll(navs);
    }

    public void setLastNavFragmentUri(@Nullable String uri) {
        lastNavFragmentUri = uri;
    }

    public String getLastNavFragmentUri() {
        return lastNavFragmentUri;
    }

    public String getLastRestoredNavFragmentUri() {
        return lastRestoredNavFragmentUri;
    }

    public void setLastRestoredNavFragmentUri(@Nullable String uri) {
        lastRestoredNavFragmentUri = uri;
    }

    public void setSpotManNavFragment(SpotManNavFragment fragment) {
        spotManNavFragment = fragment;
    }

    public SpotManNavFragment getSpotManNavFragment() {
        return spotManNavFragment;
    }

    // == servers and network ==

    /**
     * The Couchbase Lite manager over the app's files; its databases are the device server's.
     */
    public synchronized Manager getCouchbaseManager() {
        // Synchronized and null-checked so the manager and its storage are opened only once, even
        // when several threads ask at the same time.
        if (couchbaseManager == null) {
            try {
                // The databases live under a cblite directory in the app's private files.
                final File root = new File(getFilesDir(), "cblite");
                // The event databases' design documents hold JavaScript map functions.
                View.setCompiler(new JavaScriptViewCompiler());
                couchbaseManager = new Manager(new JavaContext() {
                    @Override
                    public File getRootDirectory() {
                        return root;
                    }
                }, Manager.DEFAULT_OPTIONS);
            } catch (IOException e) {
                // Rethrown unchecked; the field stays null, so the next call tries to open the
                // storage again.
                throw new IllegalStateException("Couchbase Lite can't open its storage", e);
            }
        }
        return couchbaseManager;
    }

    /**
     * The local server; its databases are the event databases on this device.
     */
    public synchronized PrireRoServer getDeviceServer() {
        if (deviceServer == null) {
            // Loopback host, so these requests never leave the device.
            deviceServer = new PrireRoServer("http", "127.0.0.1", 5984);
        }
        return deviceServer;
    }

    public PrireRoServer getRemoteServer() {
        return remoteServer;
    }

    public void setRemoteServer(PrireRoServer remoteServer) {
        this.remoteServer = remoteServer;
    }

    public synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            // Built on first use; later calls reuse the same client until newHttpClient replaces
            // it.
            newHttpClient();
        }
        return httpClient;
    }

    /**
     * A fresh client, for instance after the connectivity changed, so no stale connection is reused.
     */
    public synchronized void newHttpClient() {
        // Callers that kept the old client go on using it; only later getHttpClient calls see the
        // new one.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(HTTP_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(HTTP_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(HTTP_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
    }

    public String getUserAgent() {
        // Made of the package name, a slash, the build's semantic version, then the Android
        // release in parentheses.
        return getPackageName() + "/" + BuildConfig.SEM_VERSION + " (Android " + android.os.Build.VERSION.RELEASE + ")";
    }

    /**
     * The diagnostics switch of Couchbase Lite's HTTP listener. The listener module isn't part of the
     * build, so only the setting is kept and no port is open.
     */
    public void startHttpServer(boolean enabled) {
        // apply writes the preference asynchronously; only the setting is recorded here.
        getPreferences().edit().putBoolean(HTTP_SERVER_PREF, enabled).apply();
    }

    public int getHttpServerListenerPort() {
        // A constant -1, the value that stands for no open port.
        return -1;
    }

    // == the app and the device ==

    public String getAppBranding() {
        BrandingManagerImpl brandingManager = BrandingManagerImpl.getInstance();
        // A rebranding activation's brand takes precedence over the branding built into the app.
        return brandingManager.isRebrandingActivation() ? brandingManager.getRebranding() : BuildConfig.BRANDING_CODE;
    }

    /**
     * The URL scheme of activation links, as the manifest's intent filter declares it.
     */
    public String getAppActivationScheme() {
        // The application id doubles as the scheme, and getAppSchemeId returns the same value.
        return BuildConfig.APPLICATION_ID;
    }

    public String getAppSchemeId() {
        return getAppActivationScheme();
    }

    public Map<String, Object> getAppManifest() {
        // Builds a new manifest map on every call.
        return new AppManifest(this).getManifestMap();
    }

    public String getAppBuildDate() {
        return BuildConfig.BUILD_ISO8610_DATE_TIME;
    }

    public String getAppBranch() {
        return BuildConfig.BRANCH;
    }

    public String getAppCommit() {
        return BuildConfig.LAST_BRANCH_COMMIT;
    }

    public String getDeviceUdid() {
        return AndroidUDID.getUdid();
    }

    public boolean isTablet() {
        // 600dp smallest width is the common tablet threshold; for example, a phone 1080 pixels
        // wide at density 2.625 has about 411dp and is not a tablet.
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Two nav panes side by side: a tablet held in landscape.
     */
    public boolean isDualPanes() {
        // Orientation changes the result, so callers must ask again after a configuration change
        // instead of caching it.
        return isTablet() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isDualColumnHome() {
        return isDualPanes();
    }

    /**
     * The screen in points (density-independent pixels), width and height.
     */
    public Map<String, Integer> getScreenSizeInPt() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Map<String, Integer> size = new HashMap<>();
        // Pixels are divided by density and rounded; for example, 1080 by 2340 pixels at density
        // 2.625 give 411 by 891.
        size.put("width", Math.round(metrics.widthPixels / metrics.density));
        size.put("height", Math.round(metrics.heightPixels / metrics.density));
        return size;
    }

    /**
     * The screen's aspect: "tall" when the long side is at least 16:9 of the short one, else "wide".
     */
    public String getScreenDimensions() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        // The short side is at least 1, so a zero metric cannot cause a division by zero.
        float shortSide = Math.max(1, Math.min(metrics.widthPixels, metrics.heightPixels));
        // Example: 2340 by 1080 gives about 2.17, which is above 16:9 (about 1.78), so tall; 1280
        // by 800 gives 1.6, so wide.
        return longSide / shortSide >= 16f / 9f ? "tall" : "wide";
    }

    /**
     * The version of the device's WebView, as the activity stored it at its start.
     */
    public String getWebViewVersionFromPreferences() {
        // Returns the default when nothing was stored, which always happens below API 26 because
        // the activity stores no version there.
        return getPreferences().getString(PreferenceKeys.WEBVIEW_VERSION, "");
    }

    public boolean isAccessDiagnosticScreen() {
        return accessDiagnosticScreen;
    }

    public void setAccessDiagnosticScreen(boolean accessDiagnosticScreen) {
        this.accessDiagnosticScreen = accessDiagnosticScreen;
    }

    /**
     * The translations shipped with the app, used before an event brings its own.
     */
    public synchronized Map<String, Object> getBundledTrDocument() {
        if (bundledTrDocument == null) {
            // try-with-resources closes the asset stream whether or not parsing succeeds.
            try (InputStream in = getAssets().open(BUNDLED_TR_ASSET)) {
                bundledTrDocument = ObjectMapperFactory.getObjectMapper().readValue(in, new TypeReference<Map<String, Object>>() {});
            } catch (IOException e) {
                Timber.w(e, "No bundled translations");
                // A missing or unparsable asset leaves an empty map in the field, so the read is
                // not retried on later calls.
                bundledTrDocument = Collections.emptyMap();
            }
        }
        return bundledTrDocument;
    }

    // == reporting and images ==

    public synchronized SentryAndroidReporter getAndroidReporter() {
        if (androidReporter == null) {
            androidReporter = new SentryAndroidReporter(null);
        }
        return androidReporter;
    }

    public synchronized SentryAppScriptsReporter getAppScriptsReporter() {
        if (appScriptsReporter == null) {
            appScriptsReporter = new SentryAppScriptsReporter(null);
        }
        return appScriptsReporter;
    }

    public DisplayImageOptions.Builder getImageOptionBuilder() {
        // RGB_565 uses two bytes per pixel instead of four and has no alpha; memory caching is on.
        // Each call returns a fresh builder that callers may change further.
        return new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true);
    }

    /**
     * (Re)initialises the image loader, for instance once an event with its own images is active.
     */
    public void updateUniversalImageLoaderConfig() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The loader is a singleton that ignores a second init, so an existing setup is destroyed
        // first for the new configuration to take effect.
        if (imageLoader.isInited()) {
            imageLoader.destroy();
        }
        imageLoader.init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(getImageOptionBuilder().build())
                .build());
    }

    // == the activity in front ==

    @Nullable
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Whether an activity of the app is started, that is, the app shows on screen.
     */
    public boolean isVisible() {
        // Counts across all of the app's activities, so moving between two activities keeps it
        // above zero.
        return startedActivities > 0;
    }

    /**
     * The context that scripts show their UI in: the activity in front, else the application.
     */
    public Context getJsActivityContext() {
        // Falls back to the application context when no activity is tracked; that context cannot
        // host dialogs or fragments.
        return currentActivity != null ? currentActivity : this;
    }

    @Nullable
    public FragmentManager getJsFragmentManager() {
        // Null when no activity is tracked or the tracked one is not a FragmentActivity.
        return currentActivity instanceof FragmentActivity ? ((FragmentActivity) currentActivity).getSupportFragmentManager() : null;
    }

    SharedPreferences getPreferences() {
        // The default shared preferences file, so the same values are seen by any other code that
        // uses this call.
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    private class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            currentActivity = activity;
        }

        /**
         * The post-increment compares the count from before this start, so only a move from zero
         * runs scripts: 0 becoming 1 runs them, 1 becoming 2 does not.
         */
        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            // The active event's app-show scripts run when the app comes to the foreground
            if (startedActivities++ == 0 && activeEvent != null) {
                new AsGlobalEventHandlers().executeOnShowScripts();
            }
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            // Resuming also sets the activity in front, so returning to an older activity makes it
            // current again.
            currentActivity = activity;
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        /**
         * The pre-decrement tests the count after this stop, so only 1 becoming 0 runs the hide
         * scripts, and only while an event is active.
         */
        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            // and its app-hide scripts when it goes to the background
            if (--startedActivities == 0 && activeEvent != null) {
                new AsGlobalEventHandlers().executeOnHideScripts();
            }
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            // Only the tracked activity clears the field, so destroying an activity in the
            // background leaves the one in front in place.
            if (currentActivity == activity) {
                currentActivity = null;
            }
        }
    }
}
