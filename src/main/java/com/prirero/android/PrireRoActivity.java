/*
 * Hosts every screen of the app in one activity. onCreate inflates the layout and registers three
 * app-local broadcast receivers. On a fresh start only, it reads the me document to choose between
 * the event list and the login screen, then routes any deep link from the launching intent. Later
 * links arrive through onNewIntent and use the cached me document instead. Lifecycle calls go to
 * the app lock handler, screens queue back-press listeners with the newest asked first, and
 * onDestroy unregisters every receiver, including an optional home reload subscription.
 */
package com.prirero.android;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.activation.accountlogin.resetpassword.ActivationAccountResetPasswordFragment;
import com.prirero.android.appreload.AppReloadFilter;
import com.prirero.android.appreload.receivers.SimpleAppReloadReceiver;
import com.prirero.android.fragments.ActivationWithScanFragment;
import com.prirero.android.fragments.sync.SyncFragment;
import com.prirero.android.fragments.sync.data.SyncParams;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.intents.AccountLoginPasswordRecoveryIntent;
import com.prirero.android.intents.InvitationIntent;
import com.prirero.android.intents.PrireRoIntent;
import com.prirero.android.intents.ResetAppLockIntent;
import com.prirero.android.intents.ResetEventLockIntent;
import com.prirero.android.lock.app.handler.AppLockHandler;
import com.prirero.android.lock.app.managers.AppLockManager;
import com.prirero.android.lock.event.managers.EventLockManager;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.block.common.AttachmentBlockCreator;
import com.prirero.android.notification.inapp.data.InAppNotificationView;
import com.prirero.android.prirero.android.metadata.PreferenceKeys;
import com.prirero.android.utils.ReloadTriggers;

import java.util.LinkedList;
import java.util.Map;

import javax.inject.Inject;

import dagger.android.AndroidInjection;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.HasSupportFragmentInjector;
import io.reactivex.android.schedulers.AndroidSchedulers;
import timber.log.Timber;

/**
 * The one activity: it holds the containers that every screen is put into, shows the landing page
 * or the event list first, hands deep links on and keeps the app lock informed of its lifecycle.
 */
public class PrireRoActivity extends AppCompatActivity implements HasSupportFragmentInjector {

    /**
     * True between onStart and onStop: the app is in the foreground.
     */
    public static boolean mIsAppForeground;

    /**
     * Action of the app-local broadcasts that executeFunctionReceiver handles; senders must use
     * this exact string for the function to run.
     */
    private static final String EXECUTE_FUNCTION_ACTION = "com.prirero.android.EXECUTE_PRIRERO_FUNCTION";

    @Inject
    DispatchingAndroidInjector<Fragment> fragmentDispatchingAndroidInjector;

    /**
     * Listeners in ask order: registerBackPressedListener puts each at the head, so the most
     * recently registered is asked first. onBackPressed iterates over a copy, so a listener may
     * unregister itself while it is being asked.
     */
    private final LinkedList<BackPressedListener> backPressedListeners = new LinkedList<>();

    /**
     * Runs the app functions that rows, banners and pushes send as app-local broadcasts, on the
     * screen in front.
     */
    private final BroadcastReceiver executeFunctionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A Map extra under target_object takes precedence over the string extra target;
            // either way the result is parsed into the same uri type.
            PrireRoUri uri = intent.hasExtra("target_object")
                    ? PrireRoUri.parse((Map) intent.getSerializableExtra("target_object"))
                    : PrireRoUri.parse(intent.getStringExtra("target"));
            FragmentManager fragmentManager = getSupportFragmentManager();
            // The function runs against the topmost fragment found by tag; when no top tag is
            // reported it falls back to the fragment tagged home, which is null if no such
            // fragment exists.
            String topTag = FragmentHelper.getTopFragmentTag(fragmentManager);
            Fragment top = fragmentManager.findFragmentByTag(topTag != null ? topTag : "home");
            // A failing function is only logged, so the exception does not escape onReceive on the
            // main thread.
            try {
                uri.getFunction().execute(top);
            } catch (Exception e) {
                Timber.e(e, "Unable to execute %s", uri);
            }
        }
    };
    /**
     * Themes the main toolbar again once the event's theme is loaded or changes.
     */
    private final BroadcastReceiver themeUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses the no-argument overload, which leaves the toolbar untouched until an event
            // theme with a default entry exists.
            themeViews();
        }
    };
    /**
     * Opens the device's gallery for an attachment block; the picked image or video goes back to
     * the block as its result broadcast.
     */
    private final BroadcastReceiver pickFromGalleryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                    .putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            startActivityForResult(pick, AttachmentBlockCreator.REQUEST_CODE_PICK_FROM_GALLERY);
        }
    };
    /**
     * Non-null only while a home reload subscription is registered; registerForHomeConfigChanges
     * replaces it and unregisterFromHomeConfigChanges clears it.
     */
    private SimpleAppReloadReceiver homeConfigReceiver;
    private Toolbar mainToolbar;
    private DrawerLayout drawerLayout;
    /**
     * Full-screen loading cover toggled by addLoadingBackground and removeLoadingBackground; both
     * dereference it, so they need onCreate to have run.
     */
    private View loadingBackground;

    /**
     * A screen that handles the back key before the activity does.
     */
    public interface BackPressedListener {
        /**
         * @return true when the back press was handled
         */
        boolean onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Injection comes before super.onCreate because the superclass may recreate saved
        // fragments, and those need their members injected when they attach.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainToolbar = findViewById(R.id.main_toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        loadingBackground = findViewById(R.id.loading_background);
        setSupportActionBar(mainToolbar);
        // The second nav container is shown only when isDualPanes holds, a tablet in landscape;
        // otherwise GONE keeps it from taking any space.
        findViewById(R.id.nav_container2).setVisibility(PrireRoApplication.getInstance().isDualPanes() ? View.VISIBLE : View.GONE);
        AppHelper.INSTANCE.setActivityExists(true);
        // Stores the current WebView version so getWebViewVersionFromPreferences can read it
        // later.
        storeWebViewVersion();
        // These receivers are registered with the local manager, so only broadcasts sent inside
        // this process reach them; onDestroy removes each one.
        LocalBroadcastManager.getInstance(this).registerReceiver(executeFunctionReceiver,
                new IntentFilter(EXECUTE_FUNCTION_ACTION));
        LocalBroadcastManager.getInstance(this).registerReceiver(themeUpdatedReceiver,
                new IntentFilter("com.prirero.android.services.ChangesFeed.THEME_UPDATED_ACTION"));
        LocalBroadcastManager.getInstance(this).registerReceiver(pickFromGalleryReceiver,
                new IntentFilter(AttachmentBlockCreator.INTENT_PICK_FROM_GALLERY));

        // On recreation the fragment manager restores the screens itself, so the first screen and
        // the launch deep link are handled only on a fresh start.
        if (savedInstanceState == null) {
            showFirstScreen();
        }
    }

    private void storeWebViewVersion() {
        // WebView.getCurrentWebViewPackage exists from API 26 on; below that, or when no package
        // is returned, nothing is stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PackageInfo webView = WebView.getCurrentWebViewPackage();
            if (webView != null) {
                PrireRoApplication.getInstance().getPreferences().edit()
                        .putString(PreferenceKeys.WEBVIEW_VERSION, webView.versionName).apply();
            }
        }
    }

    @Override
    public DispatchingAndroidInjector<Fragment> supportFragmentInjector() {
        return fragmentDispatchingAndroidInjector;
    }

    /**
     * The landing page while nothing is installed, else the event list; a deep link follows.
     */
    @SuppressLint("CheckResult")
    private void showFirstScreen() {
        // MeDoc.get delivers its result asynchronously and is observed on the main thread, where
        // fragment transactions must run. Any error is treated like having no events or accounts.
        MeDoc.get()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(meDoc -> showFirstScreen(meDoc.hasEventsOrAccounts()), error -> {
                    Timber.w(error, "No me document, showing the landing page");
                    showFirstScreen(false);
                });
    }

    private void showFirstScreen(boolean hasEventsOrAccounts) {
        // The me document may arrive after the activity began finishing; then no screen is shown
        // and the deep link is not handled.
        if (isFinishing()) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Example: a device with an installed event gets the event list, while a fresh install or
        // a failed me document load gets the login screen.
        if (hasEventsOrAccounts) {
            FragmentHelper.displayEventListFragment(fragmentManager);
        } else {
            FragmentHelper.displayLoginFragment(fragmentManager);
        }
        // The deep link is routed after the base screen's transaction has been queued, so a
        // fragment the link adds is committed after that screen.
        handleDeepLink(getIntent(), hasEventsOrAccounts);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent for later reads.
        setIntent(intent);
        // The cached document is null when none has loaded yet; that case counts as having no
        // events or accounts.
        MeDoc meDoc = MeDoc.getCachedMeDocument();
        handleDeepLink(intent, meDoc != null && meDoc.hasEventsOrAccounts());
    }

    /**
     * Hands a link of the app's schemes to the code that handles its kind.
     */
    private void handleDeepLink(Intent intent, boolean hasEventsOrAccounts) {
        PrireRoIntent prireRoIntent = new PrireRoIntent(intent);
        if (!prireRoIntent.isValid()) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        switch (prireRoIntent.getPrireRoIntentType()) {
            case ACTIVATION:
                // The activation code is the link's whole query string; a link with a missing or
                // empty query starts no sync.
                String activationCode = intent.getData().getQuery();
                if (activationCode != null && !activationCode.isEmpty()) {
                    // hasEventsOrAccounts is passed through as the openedFromEventList parameter
                    // of the sync.
                    SyncFragment.startSyncFragmentWithActCode(activationCode, SyncParams.INSTANCE.openedFromEventList(hasEventsOrAccounts));
                }
                break;
            case INVITATION:
                InvitationIntent invitation = new InvitationIntent(intent);
                // A new, unattached fragment instance is used only to run its invitation handling
                // with the token and email read from the link.
                new ActivationWithScanFragment().onInvitationEmailScanned(invitation.getToken(), invitation.getEmail());
                break;
            case RESET_APP_LOCK:
                AppLockManager.getInstance().resetLockCode(new ResetAppLockIntent(intent), fragmentManager);
                break;
            case RESET_EVENT_LOCK:
                EventLockManager.getInstance().resetLockCode(new ResetEventLockIntent(intent), fragmentManager);
                break;
            case PASSWORD_RECOVERY:
                // The reset screen gets the recovery token as an argument and is added to the sync
                // container under a fixed tag.
                Fragment resetPassword = new ActivationAccountResetPasswordFragment();
                Bundle arguments = new Bundle();
                arguments.putString(ActivationAccountResetPasswordFragment.TOKEN_ARG, new AccountLoginPasswordRecoveryIntent(intent).getToken());
                resetPassword.setArguments(arguments);
                // commitAllowingStateLoss lets the transaction run even after the activity's state
                // was saved, at the price of the screen not being restored from that state.
                fragmentManager.beginTransaction()
                        .add(R.id.sync_container, resetPassword, "account_login_reset_fragment")
                        .commitAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Static, so other classes can check whether the app is in the foreground without a
        // reference to the activity.
        mIsAppForeground = true;
        AppLockHandler.getInstance().onActivityStarted(getSupportFragmentManager());
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // onPostResume runs after the fragments have resumed, when fragment transactions are
        // allowed again.
        AppHelper.INSTANCE.notifyPostResume(getSupportFragmentManager());
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsAppForeground = false;
        AppLockHandler.getInstance().onActivityStopped();
    }

    @Override
    protected void onDestroy() {
        // The home reload subscription may not exist; that method checks for null before
        // unregistering.
        unregisterFromHomeConfigChanges();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(executeFunctionReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(themeUpdatedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pickFromGalleryReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The lock handler sees every activity result first, whatever its request code.
        AppLockHandler.getInstance().onActivityResult(requestCode, resultCode);
        if (requestCode == AttachmentBlockCreator.REQUEST_CODE_PICK_FROM_GALLERY && resultCode == RESULT_OK
                && data != null && data.getData() != null) {
            // The content resolver's MIME type chooses the extra. For example, video/mp4 goes
            // under EXTRA_VIDEO_URI, while image/jpeg, any other type or a null type goes under
            // EXTRA_IMAGE_URI.
            String type = getContentResolver().getType(data.getData());
            boolean video = type != null && type.startsWith("video/");
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(AttachmentBlockCreator.INTENT_PICK_FROM_GALLERY_RESULT)
                    .putExtra(video ? AttachmentBlockCreator.EXTRA_VIDEO_URI : AttachmentBlockCreator.EXTRA_IMAGE_URI, data.getData()));
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        AppLockHandler.getInstance().onMultiWindowModeChanged(getSupportFragmentManager());
    }

    // == back presses ==

    @Override
    public void onBackPressed() {
        // An open drawer consumes the back press before any listener is asked.
        if (isNavDrawerOpen()) {
            closeNavDrawer();
            return;
        }
        // The last registered screen is the one on top, so it is asked first.
        for (BackPressedListener listener : new LinkedList<>(backPressedListeners)) {
            // The first listener that returns true ends the chain; when none does, the default
            // back handling runs.
            if (listener.onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    public void registerBackPressedListener(BackPressedListener listener) {
        // Removing first keeps each listener at most once, so registering it again moves it to the
        // head instead of adding a duplicate.
        backPressedListeners.remove(listener);
        backPressedListeners.addFirst(listener);
    }

    public void removeBackPressedListener(BackPressedListener listener) {
        backPressedListeners.remove(listener);
    }

    // == home config ==

    /**
     * Reloads the event's home when one of the home's data source triggers fires.
     */
    public void registerForHomeConfigChanges(ReloadTriggers reloadTriggers) {
        // Only one subscription exists at a time, so the previous receiver is dropped before a new
        // one is built.
        unregisterFromHomeConfigChanges();
        homeConfigReceiver = new SimpleAppReloadReceiver() {
            @Override
            protected void onReloadTriggered() {
                PrireRoApplication app = PrireRoApplication.getInstance();
                // With no active event the trigger is ignored; otherwise the sync screen reloads
                // that event.
                if (app.getActiveEvent() != null) {
                    SyncFragment.startSyncFragmentWithPendingEvent(app.getActiveEvent());
                }
            }
        };
        // The filter is built from the given triggers, so only broadcasts that match them reach
        // the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(homeConfigReceiver, new AppReloadFilter(reloadTriggers));
    }

    public void unregisterFromHomeConfigChanges() {
        if (homeConfigReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(homeConfigReceiver);
            homeConfigReceiver = null;
        }
    }

    // == views ==

    public Toolbar getMainToolbar() {
        return mainToolbar;
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public boolean isNavDrawerOpen() {
        // Returns false while the drawer has not yet been looked up.
        return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void closeNavDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * The view of the screen shown full screen, or null when none is.
     */
    @Nullable
    public View getFullscreenView() {
        // Looks up whatever fragment now occupies the fullscreen container; a fragment whose view
        // is not yet created also yields null.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fullscreen_container);
        return fragment != null ? fragment.getView() : null;
    }

    public void addLoadingBackground() {
        loadingBackground.setVisibility(View.VISIBLE);
    }

    public void removeLoadingBackground() {
        loadingBackground.setVisibility(View.GONE);
    }

    /**
     * Adds the bottom sheet that in-app notifications show in to the main layout.
     */
    public InAppNotificationView addInAppNotificationViewToMainLayout() {
        ViewGroup mainLayout = findViewById(R.id.main_layout);
        // Inflated with attachToRoot false so the layout params come from mainLayout, then added
        // explicitly; each call adds one more sheet.
        ViewGroup bottomSheet = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.in_app_notification, mainLayout, false);
        mainLayout.addView(bottomSheet);
        // BottomSheetBehavior.from throws unless the sheet's parent is a CoordinatorLayout and the
        // sheet carries a bottom sheet behavior, so main_layout must meet both.
        return new InAppNotificationView(bottomSheet, BottomSheetBehavior.from(bottomSheet));
    }

    /**
     * Themes the main toolbar with the event's default theme.
     */
    public void themeViews() {
        // Both the event theme and its default entry may be missing; either case leaves the
        // toolbar as it is.
        JsonNode theme = ThemeHelper.getInstance().getEventTheme() != null ? ThemeHelper.getInstance().getEventTheme().getDefault() : null;
        if (theme != null) {
            themeViews(theme);
        }
    }

    public void themeViews(@NonNull JsonNode theme) {
        // Applies the theme's navigation_bar entry to the main toolbar.
        Themer.themeToolbar("navigation_bar", mainToolbar, theme);
    }
}
