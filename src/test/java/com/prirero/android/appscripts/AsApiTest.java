/*
 * Checks the $as objects that event scripts use. Each test runs one module under "tests/" through
 * AppHarness.runScript, with alternating key and value arguments, and compares the script's return
 * value, turned into a string, with the expected answer. Before each test a ScriptEvent scenario
 * starts the seed event; after it the scenario is stopped. Side effects that a return value cannot
 * show are read from Robolectric shadows: started activities, posted notifications, the Bluetooth
 * adapter and local broadcasts.
 */
package com.prirero.android.appscripts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.activation.LoginHarness;
import com.prirero.android.models.MeDoc;
import com.prirero.android.testing.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The $as objects that event scripts call, each one through a script module of the seed event's
 * appscripts document.
 */
@RunWith(RobolectricTestRunner.class)
public class AsApiTest {

    /**
     * A new scenario is started for every test and stopped after it, so no test sees another
     * test's activity.
     */
    private ActivityScenario<PrireRoActivity> scenario;

    @Before
    public void start() throws Exception {
        scenario = ScriptEvent.start();
    }

    @After
    public void stop() {
        ScriptEvent.stop(scenario);
    }

    private static String run(String script, Object... keyValues) throws Throwable {
        // String.valueOf turns a null script result into the text "null", so a script that returns
        // nothing fails the equality checks instead of throwing.
        return String.valueOf(AppHarness.runScript("tests/" + script, keyValues));
    }

    private static Intent nextStarted() {
        // Reads from the application's shadow, so it sees activities started from the application
        // context; each call takes the next intent off the queue.
        return shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity();
    }

    @Test
    public void app() throws Throwable {
        // split takes a regular expression, so the bar is escaped; the first part is fixed and the
        // other two only need to be non-empty.
        String[] app = run("app").split("\\|");
        assertEquals("mobileapp", app[0]);
        assertTrue(app[1].length() > 0 && app[2].length() > 0);
    }

    @Test
    public void event() throws Throwable {
        assertEquals("seedevent01|ABC123|p1001", run("event"));
    }

    @Test
    public void device() throws Throwable {
        assertEquals("android|en", run("device"));
    }

    @Test
    public void databaseStoresAndReadsADocument() throws Throwable {
        // A random id gives each run a new document, so "kept" must come from this run's write.
        assertEquals("kept", run("db", "id", "note-" + UUID.randomUUID(), "text", "kept"));
    }

    /** Views run on the device: the design documents' JavaScript map functions are compiled. */
    @Test
    public void databaseView() throws Throwable {
        // The script returns the name that the compiled view's map function emits.
        assertEquals("blocks_nav", run("view"));
    }

    @Test
    public void nodeRequest() throws Throwable {
        assertEquals("200", run("node", "path", "event-icon"));
    }

    @Test
    public void contextRequestAgainstTheStandIn() throws Throwable {
        // The script prints the status and the event id that the response names, so both parts
        // show the request reached AppHarness.STAND_IN.
        assertEquals("200 seedevent01", run("request", "url", AppHarness.STAND_IN + "/ds/api/v1/eid/seedevent01"));
    }

    /** The app hands the URL on as its function broadcast (no receiver for it is in the tree yet). */
    @Test
    public void uiDispatchUrlHandsTheUrlToTheApp() throws Throwable {
        String url = "prirero://alert?{\"title\":\"Dispatched\"}";
        // poll returns null while the queue is empty, which keeps waitFor polling until the
        // broadcast arrives.
        BlockingQueue<Intent> sent = new LinkedBlockingQueue<>();
        // The receiver is registered before the script runs, so a broadcast sent during the run is
        // not missed.
        LocalBroadcastManager.getInstance(ApplicationProvider.getApplicationContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter("com.prirero.android.EXECUTE_PRIRERO_FUNCTION"));
        run("dispatch", "url", url);
        Intent intent = AppHarness.waitFor(scenario, 10, "the function broadcast", activity -> sent.poll());
        // The broadcast carries the URL unchanged in its "target" extra.
        assertEquals(url, intent.getStringExtra("target"));
    }

    @Test
    public void uiShareText() throws Throwable {
        run("share", "text", "Look at this");
        // The share sheet is started from the application, so the application's shadow holds it.
        Intent sent = nextStarted();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Look at this", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** With the app in the background the browser is started from the application. */
    @Test
    public void uiPresentSystemBrowserWhileTheAppIsHidden() throws Throwable {
        // Moving the scenario to CREATED stops the activity, so the app is in the background when
        // the script runs.
        scenario.moveToState(Lifecycle.State.CREATED);
        run("browser", "url", "https://example.com/agenda");
        Intent sent = nextStarted();
        assertEquals(Uri.parse("https://example.com/agenda"), sent.getData());
    }

    @Test
    public void cryptoRoundTrip() throws Throwable {
        // A fresh RSA pair is made for each run; both keys go in as Base64 of their encoded forms,
        // and NO_WRAP keeps line breaks out of the arguments.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        assertEquals("secret", run("crypto",
                "pub", Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP),
                "priv", Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.NO_WRAP)));
    }

    @Test
    public void sharingExternal() throws Throwable {
        assertEquals("shared", run("sharing", "text", "Shared text"));
        AtomicReference<Intent> chooser = new AtomicReference<>();
        // The chooser is started from the activity, so it is read from the activity's shadow on
        // the main thread.
        scenario.onActivity(activity -> chooser.set(shadowOf(activity).getNextStartedActivity()));
        assertEquals(Intent.ACTION_CHOOSER, chooser.get().getAction());
        Intent shared = chooser.get().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text arrives with a newline added after the script's text.
        assertEquals("Shared text\n", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void localNotificationIsPosted() throws Throwable {
        run("notify", "title", "Reminder");
        NotificationManager manager = (NotificationManager) ApplicationProvider.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must be posted for one run of the script.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void beaconsInitializeNeedsBluetooth() throws Throwable {
        // The adapter is off at first, so initialization stops at the Bluetooth check.
        assertEquals("Bluetooth is off. It's required.", run("beacons"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // With Bluetooth on, the same script gets past that check and stops at its next
        // requirement, whose message it returns.
        assertEquals("explanation_dialog is missing", run("beacons"));
    }

    @Test
    public void settingsFromTheSettingsDocument() throws Throwable {
        assertEquals("help@example.com", run("settings"));
    }

    @Test
    public void actPax() throws Throwable {
        assertEquals("Ada", run("actpax"));
    }

    @Test
    public void mustache() throws Throwable {
        assertEquals("Hi Ada", run("mustache", "name", "Ada"));
    }

    @Test
    public void datetime() throws Throwable {
        // The script formats time zero in this pattern.
        assertEquals("1970-01-01 00:00", run("datetime"));
    }

    @Test
    public void internationalization() throws Throwable {
        assertEquals("Welcome to the Seed Event", run("i18n"));
    }


    @Test
    public void appInvitationsOfTheDevicesEmailAccount() throws Throwable {
        // The regex replaces the whole response with the word characters of its token field; a
        // response without one is left as it is.
        String token = LoginHarness.post("/ds/api/v1/request-invitations", "{\"email\":\"ada@example.com\"}")
                .replaceAll(".*\"token\":\"(\\w+)\".*", "$1");
        // blockingAwait holds the test until the account is stored, so the script sees it.
        MeDoc.getMeDocSync().storeEmailAccount("ada@example.com", token).blockingAwait();
        try {
            assertEquals("seedevent01 ABC123", run("invitations"));
        } finally {
            // later tests of this JVM start as a fresh install, without the account
            MeDoc.getMeDocSync().getAccounts().clear();
            // Clearing alone only changes memory; saving writes the empty account list back.
            MeDoc.getMeDocSync().save().blockingAwait();
        }
    }

    @Test
    public void cachePutAndGet() throws Throwable {
        assertEquals("{\"n\":\"seven\"}", run("cache"));
    }

    @Test
    public void navThatIsNotOpen() throws Throwable {
        // The script reports false because the nav it asks about is not open.
        assertEquals("false", run("nav"));
    }
}
