package com.prirero.android.testing;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.couchbase.lite.QueryRow;
import com.prirero.android.api.DirectoryService;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.appscripts.core.AsExecutors;
import com.prirero.android.functions.OpenNavFunction;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.EventDocument;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.services.ReplicationService;
import com.prirero.android.utils.ObjectMapperFactory;

import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Starts the app as Android does and waits for what it shows; points it at the backend stand-in of
 * stubs/server (its address from system property {@code stub.server}, by default the one .ci/run
 * starts).
 */
public final class AppHarness {

    /**
     * The system property wins, and the default is used only when it is unset.
     */
    public static final String STAND_IN = System.getProperty("stub.server", "http://127.1:5985");

    private AppHarness() {
    }

    /**
     * Points the app at the stand-in, as the diagnostics screen's directory-service override does.
     */
    public static void useStandIn() {
        DirectoryService.setCustomDsUrl(STAND_IN + "/ds/api/v1/");
    }

    /**
     * The stand-in, and what a device hands the app that Robolectric doesn't: the GL texture limit
     * that EGL reports (the app asks once and keeps it), and the replication service that Android
     * creates and hands over when the app binds to it.
     */
    public static void useDevice() {
        useStandIn();
        try {
            // The limit is written through reflection before any launch, so the app finds a value
            // already kept and doesn't ask EGL, which Robolectric lacks.
            Field limit = ThemeHelper.class.getDeclaredField("mGlMaxTextureSize");
            limit.setAccessible(true);
            limit.set(null, 4096);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Application app = ApplicationProvider.getApplicationContext();
        Intent bind = new Intent(app, ReplicationService.class);
        // Robolectric starts no bound service by itself, so one is created here and its binder
        // registered, and bindService then connects to it.
        ReplicationService service = Robolectric.buildService(ReplicationService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ReplicationService.class), service.onBind(bind));
    }

    /**
     * Activates the seed event with code ABC123 through the app's activation link, as a user does,
     * and waits for its home screen.
     */
    public static ActivityScenario<PrireRoActivity> activateSeedEvent() {
        useDevice();
        // Activation goes through the backend, so the wait for the home screen is long.
        ActivityScenario<PrireRoActivity> scenario = launch("prirero://act?ABC123");
        waitFor(scenario, 60, "the event's home screen",
                activity -> activity.getSupportFragmentManager().findFragmentByTag("home"));
        return scenario;
    }

    /**
     * Sets the seed event up on the device as activation and the sync leave it, through the app's
     * own classes: the me document lists it, its local database holds the seed documents of
     * stubs/server/seed/docs, and it is the active event.
     */
    public static PrireRoEvent installSeedEvent() throws Exception {
        PrireRoApplication app = PrireRoApplication.getInstance();
        PrireRoEvent event = new PrireRoEvent();
        event.setEventId("seedevent01");
        event.setPersonId("p1001");
        meDoc().putEvent(event);
        String dbName = PrireRoApi.getEventLocalDatabaseName(event);
        // The database is deleted first, so documents left by an earlier test don't mix with the
        // seed documents.
        app.getDeviceServer().deleteDatabase(dbName);
        PrireRoDatabase db = app.getDeviceServer().openDatabase(dbName, true);
        // listFiles gives null when the directory isn't there, and the loop then throws a
        // NullPointerException.
        File[] docs = new File("stubs/server/seed/docs").listFiles((dir, name) -> name.endsWith(".json"));
        for (File file : docs) {
            @SuppressWarnings("unchecked")
            Map<String, Object> doc = ObjectMapperFactory.getObjectMapper().readValue(file, Map.class);
            doc.remove("_comment"); // as the stand-in serves them
            db.create(doc);
        }
        event.setDeviceDatabase(db);
        // The event document carries only an id and a type.
        Map<String, Object> eventDoc = new HashMap<>();
        eventDoc.put("_id", event.getEventId());
        eventDoc.put("fp_type", "event");
        event.setEventDoc(ObjectMapperFactory.getObjectMapper().convertValue(eventDoc, EventDocument.class));
        // The event becomes active last, once its database and event document are in place.
        app.setActiveEvent(event);
        return event;
    }

    /**
     * The device's me document; while its key-value store can't open here, the app's own blank
     * test instance stands in as the cached one.
     */
    private static MeDoc meDoc() throws Exception {
        try {
            return MeDoc.get().blockingGet();
        } catch (RuntimeException noStore) {
            // The blank test instance is put in the static field that getCachedMeDocument reads.
            Field instance = MeDoc.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, MeDoc.newInstanceForTesting());
            return MeDoc.getCachedMeDocument();
        }
    }

    public static ActivityScenario<PrireRoActivity> launch() {
        // Every launch rebinds the script sources to this test's application before the activity
        // starts.
        startScriptsAfresh();
        Context context = ApplicationProvider.getApplicationContext();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("the manifest declares a launcher activity", launcher);
        return ActivityScenario.launch(launcher);
    }

    /**
     * Opens a deep link, as a browser or another app would.
     */
    public static ActivityScenario<PrireRoActivity> launch(String link) {
        startScriptsAfresh();
        Context context = ApplicationProvider.getApplicationContext();
        // Setting the package makes only this app resolve the link.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(context.getPackageName());
        return ActivityScenario.launch(intent);
    }

    /**
     * The script engine's sources (AppScripts) keep, in a static final, the application they first
     * met, and read its active event to let scripts run. A device has one application a process;
     * here each test has its own, and the first to touch AppScripts may be an earlier test's (its
     * screen closing runs the app-hide scripts): bind it to this test's application, with no
     * sources yet, as in a new process. The write is done before the app reads the field in
     * this test (JDK 17).
     */
    private static void startScriptsAfresh() {
        try {
            Field held = AppScripts.class.getDeclaredField("mApp");
            // Field.set refuses a static final field, so the value is written at the field's
            // static base and offset through sun.misc.Unsafe.
            Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
            unsafe.putObject(unsafe.staticFieldBase(held), unsafe.staticFieldOffset(held), PrireRoApplication.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        AppScripts.INSTANCE.initValues();
    }

    /**
     * Runs the main looper and background work until {@code probe} gives a non-null value on the
     * activity, or fails after {@code seconds}.
     */
    public static <T> T waitFor(ActivityScenario<PrireRoActivity> scenario, int seconds, String what,
                                Function<PrireRoActivity, T> probe) {
        AtomicReference<T> found = new AtomicReference<>();
        // The multiplication is done in long, so a large seconds value doesn't overflow int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            // Each round idles the main looper so posted work runs, and the sleep lets background
            // threads move on.
            shadowOf(Looper.getMainLooper()).idle();
            // The probe runs on the main thread, and the reference carries its value out of the
            // lambda.
            scenario.onActivity(activity -> found.set(probe.apply(activity)));
            if (found.get() != null) {
                return found.get();
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt keeps the thread's flag set and ends the wait, which then fails.
                Thread.currentThread().interrupt();
                break;
            }
        }
        fail("waited " + seconds + " s for " + what);
        // fail always throws, so this return only completes the method.
        return null;
    }

    /**
     * Runs {@code prirero://opennav?<json>} on the event's home once the nav's document is in the
     * event database, as a link does; returns the nav it opens once it shows.
     */
    public static Fragment openNav(ActivityScenario<PrireRoActivity> scenario, String navId, String json) {
        // The nav's document must have replicated first, since opening it looks it up in the event
        // database.
        waitFor(scenario, 20, navId + " replicated", a -> eventDoc(d -> navId.equals(d.get("_id"))));
        new OpenNavFunction().setLastNavDoc(null); // its guard against opening a nav twice a second is static
        Fragment home = waitFor(scenario, 10, "the home", a -> a.getSupportFragmentManager().findFragmentByTag("home"));
        // The fragment already under this tag is recorded, so the wait accepts only a new
        // instance.
        Fragment[] before = new Fragment[1];
        scenario.onActivity(a -> {
            before[0] = a.getSupportFragmentManager().findFragmentByTag(navId);
            PrireRoUri.parse("prirero://opennav?" + json).getFunction().execute(home);
        });
        return waitFor(scenario, 10, navId, a -> {
            Fragment f = a.getSupportFragmentManager().findFragmentByTag(navId);
            // The new fragment must also have its view, so callers can search it at once.
            return f != null && f != before[0] && f.getView() != null ? f : null;
        });
    }

    public static Fragment openNav(ActivityScenario<PrireRoActivity> scenario, String navId) {
        // navId goes into the JSON unescaped, so it must contain no quote or backslash.
        return openNav(scenario, navId, "{\"_id\":\"" + navId + "\"}");
    }

    /** The documents of the active event's database that match. */
    public static List<Map<String, Object>> eventDocs(Predicate<Map<String, Object>> wanted) {
        List<Map<String, Object>> found = new ArrayList<>();
        try {
            // Every document of the active event's database is scanned, and rows whose properties
            // are null are skipped.
            for (QueryRow row : PrireRoApplication.getInstance().getActiveEvent().getEventDatabase()
                    .getDatabase().createAllDocumentsQuery().run()) {
                Map<String, Object> doc = row.getDocument().getProperties();
                if (doc != null && wanted.test(doc)) {
                    found.add(doc);
                }
            }
        } catch (Exception e) {
            // Any query failure fails the test instead of giving a partial list.
            throw new AssertionError(e);
        }
        return found;
    }

    /** The first document of the active event's database that matches, or null. */
    public static Map<String, Object> eventDoc(Predicate<Map<String, Object>> wanted) {
        return eventDocs(wanted).stream().findFirst().orElse(null);
    }

    /** Runs the script module at {@code path} with these parameters and gives what it hands to done(). */
    public static Object runScript(String path, Object... keyValues) throws Throwable {
        Map<String, Object> params = new HashMap<>();
        // The arguments alternate key and value, and keys must be Strings. An odd count throws
        // ArrayIndexOutOfBoundsException at the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put((String) keyValues[i], keyValues[i + 1]);
        }
        return AsExecutors.getAsExecutor().runScriptSynchronously(
                AppScripts.INSTANCE.getJsSourceCode(path), params, path, 10);
    }

    /** The first text view under the view that shows exactly this text, or null. */
    public static TextView findText(View view, String text) {
        // contentEquals compares against the shown CharSequence, spans included, without
        // converting it to a String.
        return (TextView) findView(view, shown -> shown instanceof TextView && text.contentEquals(((TextView) shown).getText()));
    }

    /** The first view of the tree, the view itself first, that {@code wanted} accepts, or null. */
    public static View findView(View view, Predicate<View> wanted) {
        // The search is depth-first with the parent before its children, so the first match in
        // layout order wins.
        if (wanted.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findView(((ViewGroup) view).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The texts that a view tree shows, in layout order.
     */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that isn't VISIBLE hides its whole subtree. Only the given view and its
        // descendants are checked, not the views above it.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
