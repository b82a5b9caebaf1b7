package com.prirero.android.activation;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.branding.manager.BrandingManagerImpl;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.testing.AppHarness;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Set-up of the login tests (the device of {@link AppHarness#useDevice()}, no events or accounts
 * left from earlier tests) and the steps several login tests share.
 */
public final class LoginHarness {

    private LoginHarness() {
    }

    public static void start() {
        // Runs as the device of AppHarness.useDevice() before the me document is touched.
        AppHarness.useDevice();
        // The me document outlives a test in this JVM (static caches): start each with none of
        // the earlier tests' events and accounts.
        try {
            MeDoc me = MeDoc.getMeDocSync();
            // Iterates over a copy, as removeEvent may change the map being walked.
            for (PrireRoEvent event : new java.util.ArrayList<>(me.getEvents().values())) {
                me.removeEvent(event);
            }
            me.getAccounts().clear();
            me.setLastEventKey(null);
            me.setLandingEvent(null);
            // Blocks until saved, so the next launch reads the emptied document. Any failure
            // becomes an AssertionError and fails the test at set-up.
            me.save().blockingAwait();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A rule: each test starts as after {@link #start()} with the app rebranded to {@code brand}, as
     * a universal app is once rebranded; the rebranding is dropped after the test.
     */
    public static TestRule rebranded(String brand) {
        // ExternalResource runs after() even when the test fails, so a rebranding never carries
        // into the next test.
        return new ExternalResource() {
            @Override
            protected void before() {
                start();
                // Rebrands after start(), once the emptied me document is saved.
                BrandingManagerImpl.getInstance().setRebranding(brand);
            }

            @Override
            protected void after() {
                BrandingManagerImpl.getInstance().setRebranding("");
            }
        };
    }

    /** The fragment shown under {@code tag}, once its view is made. */
    public static Fragment fragment(ActivityScenario<PrireRoActivity> scenario, String tag) {
        return AppHarness.waitFor(scenario, 20, tag, activity -> {
            Fragment found = activity.getSupportFragmentManager().findFragmentByTag(tag);
            // Requires a resumed fragment with a view. A page still being added or already leaving
            // would take clicks meant for the next one.
            return found != null && found.getView() != null && found.isResumed() ? found : null;
        });
    }

    /** Waits until the landing page has its config (its footer is labelled), then taps its button. */
    public static Fragment tapLandingButton(ActivityScenario<PrireRoActivity> scenario) {
        Fragment landing = fragment(scenario, "landing_fragment");
        AppHarness.waitFor(scenario, 20, "the landing page's config", a ->
                AppHarness.visibleTexts(landing.getView()).contains("Help") ? true : null);
        scenario.onActivity(a -> landing.getView().findViewById(R.id.button).performClick());
        return landing;
    }

    /** A POST of a JSON body to the stand-in, its answer as text. */
    public static String post(String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppHarness.STAND_IN + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The whole body is written before the response is read. Reading the response sends the
        // request.
        connection.getOutputStream().write(json.getBytes("UTF-8"));
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes the whole body one token. An empty body makes next() throw,
            // and an error status makes getInputStream() throw.
            return scanner.useDelimiter("\\A").next();
        }
    }

    /** A GET to the stand-in, its body as text. */
    public static String get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppHarness.STAND_IN + path).openConnection();
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }
}
