package com.prirero.android.testing;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.api.DirectoryService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

/**
 * Starts the app as Android does and waits for what it shows; points it at the backend stand-in of
 * stubs/server (its address from system property {@code stub.server}, by default the one .ci/run
 * starts).
 */
public final class AppHarness {

    public static final String STAND_IN = System.getProperty("stub.server", "http://127.1:5985");

    private AppHarness() {
    }

    /**
     * Points the app at the stand-in, as the diagnostics screen's directory-service override does.
     */
    public static void useStandIn() {
        DirectoryService.setCustomDsUrl(STAND_IN + "/ds/api/v1/");
    }

    public static ActivityScenario<PrireRoActivity> launch() {
        Context context = ApplicationProvider.getApplicationContext();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("the manifest declares a launcher activity", launcher);
        return ActivityScenario.launch(launcher);
    }

    /**
     * Opens a deep link, as a browser or another app would.
     */
    public static ActivityScenario<PrireRoActivity> launch(String link) {
        Context context = ApplicationProvider.getApplicationContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(context.getPackageName());
        return ActivityScenario.launch(intent);
    }

    /**
     * Runs the main looper and background work until {@code probe} gives a non-null value on the
     * activity, or fails after {@code seconds}.
     */
    public static <T> T waitFor(ActivityScenario<PrireRoActivity> scenario, int seconds, String what,
                                Function<PrireRoActivity, T> probe) {
        AtomicReference<T> found = new AtomicReference<>();
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            scenario.onActivity(activity -> found.set(probe.apply(activity)));
            if (found.get() != null) {
                return found.get();
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        fail("waited " + seconds + " s for " + what);
        return null;
    }

    /**
     * The texts that a view tree shows, in layout order.
     */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return texts;
        }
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
