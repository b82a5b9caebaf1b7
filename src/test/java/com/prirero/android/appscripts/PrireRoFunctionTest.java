package com.prirero.android.appscripts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.activation.LoginHarness;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.testing.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The prirero:// functions, each reached through its URL as a nav, a script or a link hands it
 * to the app, run on the screen the app shows.
 */
@RunWith(RobolectricTestRunner.class)
public class PrireRoFunctionTest {

    /**
     * Shared by every test: created in start, stopped in stop, and the target of every onActivity
     * call.
     */
    private ActivityScenario<PrireRoActivity> scenario;
    /**
     * The fragment passed to every function's execute, whatever else is later shown on top of it.
     */
    private Fragment screen;

    @Before
    public void start() throws Exception {
        // The landing fragment is taken from the scenario just started, so these two assignments
        // must keep this order.
        scenario = ScriptEvent.start();
        screen = ScriptUi.landing(scenario);
    }

    @After
    public void stop() {
        // JUnit runs this even when a test fails, so each test begins with the activity that its
        // own start created.
        ScriptEvent.stop(scenario);
    }

    private void open(String url) {
        // execute runs inside onActivity so it happens on the main thread, where a function may
        // touch views and fragments; an https URL also yields a function here, which
        // otherSchemesGoToTheSystem relies on.
        scenario.onActivity(activity -> PrireRoUri.parse(url).getFunction().execute(screen));
        // Runs every task queued on the main looper, such as dialog and fragment commits the
        // function posted, so the asserts that follow see their result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The lambda can't assign a local, so the intent passes out through an AtomicReference;
     * getNextStartedActivity consumes the intent, so a second call gives the next one or null.
     */
    private Intent started() {
        AtomicReference<Intent> intent = new AtomicReference<>();
        scenario.onActivity(activity -> intent.set(shadowOf(activity).getNextStartedActivity()));
        return intent.get();
    }

    /** A handler for the intent's action and data, as an installed app would declare it. */
    private static void installHandlerFor(Intent intent) {
        // The entry matches intents equal to the given one in action and data; the package and
        // class names are arbitrary, since only the intent the function builds has to match.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.handler";
        info.activityInfo.name = "Handler";
        shadowOf(ApplicationProvider.getApplicationContext().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void alertShowsTitleAndMessage() {
        // The parameters after the question mark are JSON; only the message is checked, among all
        // texts that ScriptUi.alertTexts collects.
        open("prirero://alert?{\"title\":\"Heads up\",\"message\":\"The session moved\"}");
        assertTrue(ScriptUi.alertTexts(scenario).contains("The session moved"));
    }

    @Test
    public void badJsonParametersShowNoAlert() {
        // The JSON is cut off after the title, so it can't be parsed and no fragment tagged
        // alert_dialog may appear.
        open("prirero://alert?{\"title\":\"Heads up\",");
        scenario.onActivity(activity ->
                assertNull(activity.getSupportFragmentManager().findFragmentByTag("alert_dialog")));
    }

    @Test
    public void unknownFunctionDoesNothing() {
        // An unknown function name must neither launch an activity nor replace the landing screen,
        // which has to stay resumed.
        open("prirero://nosuchfunction?{\"title\":\"x\"}");
        assertNull(started());
        scenario.onActivity(activity -> assertTrue(screen.isResumed()));
    }

    @Test
    public void otherSchemesGoToTheSystem() {
        // The handler is registered before open so the ACTION_VIEW intent can resolve; the test
        // then expects that intent with the URL unchanged as its data.
        installHandlerFor(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/page")));
        open("https://example.com/page");
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/page", intent.getDataString());
    }

    @Test
    public void vibrate() {
        open("prirero://vibrate");
        Vibrator vibrator = (Vibrator) ApplicationProvider.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Without parameters the function vibrates for 1000 ms, read back from the shadow
        // vibrator.
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void openAppSettings() {
        open("prirero://openappsettings");
        // No activity is expected here; the settings show as a fragment tagged app_settings.
        assertNotNull(ScriptUi.fragment(scenario, "app_settings"));
    }

    @Test
    public void nativeCalendarAddsAnEvent() {
        installHandlerFor(new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI));
        // start_date is given in seconds: 1800000000 is expected back as 1800000000000 in
        // EXTRA_EVENT_BEGIN_TIME, that is milliseconds.
        open("prirero://nativecalendar?{\"title\":\"Keynote\",\"location\":\"Main Hall\",\"start_date\":1800000000}");
        Intent intent = started();
        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        assertEquals("Keynote", intent.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(1800000000000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }

    @Test
    public void nativeCalendarAddsAnAllDayEvent() {
        installHandlerFor(new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI));
        open("prirero://nativecalendar?{\"title\":\"Excursion\",\"is_all_day\":true,\"start_date\":1800000000}");
        // Reading with a default of false makes a missing EXTRA_EVENT_ALL_DAY fail the test, as
        // is_all_day true must set it.
        assertTrue(started().getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false));
    }

    @Test
    public void nativeAddressBookAddsAContact() {
        // No handler is installed here, yet an intent must still be started; fname and lname are
        // expected joined with a single space in the NAME extra.
        open("prirero://nativeaddressbook?{\"fname\":\"Ada\",\"lname\":\"Example\",\"email\":\"ada@example.com\"}");
        Intent intent = started();
        assertEquals("Ada Example", intent.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("ada@example.com", intent.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
    }

    @Test
    public void showLegalRequirementsOpensTheDocument() {
        open("prirero://showlegalrequirements?{\"url\":\"https://example.com/terms\"}");
        Fragment policy = ScriptUi.fragment(scenario, "policy_dialog");
        // waitFor returns the lambda's first non-null result, here the web view in the policy
        // dialog once that dialog's view holds it.
        WebView page = AppHarness.waitFor(scenario, 10, "the document", activity -> policy.getView().findViewById(R.id.webview));
        assertEquals("https://example.com/terms", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void resetNavigation() {
        open("prirero://resetnavigation");
        // After resetnavigation the activity's fragment back stack must be empty.
        scenario.onActivity(activity -> assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount()));
    }

    /** A POST to the stand-in that alerts what became of it. */
    private static String httpreq(String path) {
        // The on array maps success and fail to alert URLs held as JSON strings, so each of their
        // quotes appears as \" in the URL: escaped once for Java and once more for JSON.
        return "prirero://httpreq?{\"method\":\"POST\",\"url\":\"" + AppHarness.STAND_IN + path + "\",\"body\":\"{}\",\"on\":["
                + "{\"event\":\"success\",\"target\":\"prirero://alert?{\\\"title\\\":\\\"Sent\\\",\\\"message\\\":\\\"The request went through\\\"}\"},"
                + "{\"event\":\"fail\",\"target\":\"prirero://alert?{\\\"title\\\":\\\"Not sent\\\",\\\"message\\\":\\\"The request failed\\\"}\"}]}";
    }

    @Test
    public void httpreqRunsItsSuccessOrItsFailEvent() {
        // The first path is expected to succeed and the second to fail, so each request must show
        // the message of its own event.
        open(httpreq("/ds/api/v1/account/password/check"));
        assertTrue(ScriptUi.alertTexts(scenario).contains("The request went through"));
        scenario.onActivity(activity -> {
            ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alert_dialog")).dismiss();
            activity.getSupportFragmentManager().executePendingTransactions();
        });
        open(httpreq("/ds/api/v1/nothere"));
        assertTrue(ScriptUi.alertTexts(scenario).contains("The request failed"));
    }

    private static String standIn(String path) {
        // Any failure in reading the document, such as a document not yet written, becomes an
        // empty string, so the waiting lambda answers null instead of throwing.
        try {
            return LoginHarness.get(path);
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void saveattachWithoutEventsSavesTheDocumentAndItsAttachment() throws Exception {
        // A three-byte temporary file serves as the attachment.
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // The document name ends in the current milliseconds, so each run writes a new document
        // and an earlier run's attachment can't satisfy the wait.
        String doc = "/_db/dbnode-ev-seedevent01/saveattach-" + System.currentTimeMillis();
        open("prirero://saveattach?{\"url\":\"" + AppHarness.STAND_IN + doc + "\",\"body\":{\"kind\":\"photo\"},"
                + "\"attach\":{\"name\":\"photo.jpg\",\"filepath\":\"" + photo.getPath() + "\"}}");
        // The wait ends once the stored document names photo.jpg, meaning the attachment was
        // saved.
        AppHarness.waitFor(scenario, 10, "the saved attachment", activity -> standIn(doc).contains("photo.jpg") ? true : null);
        // the task's answer follows the stand-in's last reply
        Thread.sleep(300);
        // Runs whatever the finished task posted back to the main thread before the document is
        // read again.
        shadowOf(Looper.getMainLooper()).idle();
        // The body's kind field must be saved with the document as well as its attachment.
        assertTrue(standIn(doc).contains("\"kind\":\"photo\""));
    }

    @Test
    public void sweep() {
        // Each URL only has to run without throwing; the effects of these functions are not
        // asserted here.
        String[] urls = {
                "prirero://closefullscreennav", "prirero://closeLastNav", "prirero://eval?{\"js\":\"1+1\"}",
                "prirero://flushreplications?{}", "prirero://flushwebviewspool", "prirero://hidespotman",
                "prirero://httpreq?{\"method\":\"POST\",\"url\":\"" + AppHarness.STAND_IN + "/ds/api/v1/eid/seedevent01\",\"body\":\"{}\"}",
                "prirero://nativecall?{\"name\":\"eid\",\"callback\":\"cb\"}",
                "prirero://cachefile?{\"url\":\"" + AppHarness.STAND_IN + "/api/v1/eid/seedevent01/event-icon\"}",
                "prirero://singlerepl", "prirero://opennav?{\"id\":\"nav_home\"}", "prirero://presentnav?{\"id\":\"nav_home\"}",
                "prirero://playsound?{\"url\":\"x.mp3\"}", "prirero://saveattach?{\"url\":\"" + AppHarness.STAND_IN + "/nothere\",\"on\":[]}",
                "prirero://shownav?{\"_id\":\"nav_agenda\"}",
                "prirero://postnotification?{\"title\":\"T\",\"message\":\"M\"}"};
        StringBuilder failures = new StringBuilder();
        for (String url : urls) {
            // Failures are collected rather than thrown so one failing function doesn't hide those
            // after it; the stack traces go to the output and the final assert lists every failing
            // URL.
            try {
                open(url);
            } catch (Throwable e) {
                failures.append(url).append(" -> ").append(e).append('\n');
                e.printStackTrace();
            }
        }
        assertEquals("", failures.toString());
    }
}
