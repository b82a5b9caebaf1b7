package com.prirero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Starts the launcher activity from the manifest, as Android does, and reads its first screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsTheLandingPageWithNoEventInstalled() throws InterruptedException {
        Context context = ApplicationProvider.getApplicationContext();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("the manifest declares a launcher activity", launcher);

        try (ActivityScenario<PrireRoActivity> scenario = ActivityScenario.launch(launcher)) {
            AtomicReference<Fragment> landing = new AtomicReference<>();
            for (int i = 0; i < 100 && landing.get() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                scenario.onActivity(activity -> landing.set(activity.getSupportFragmentManager().findFragmentByTag("landing_fragment")));
            }
            assertNotNull("the landing page is shown", landing.get());
            scenario.onActivity(activity -> {
                assertEquals(landing.get(), activity.getSupportFragmentManager().findFragmentById(R.id.sync_container));
                List<String> texts = visibleTexts(landing.get().getView());
                System.out.println("First screen shows: " + texts);
                assertTrue("the landing page shows its button", landing.get().getView().findViewById(R.id.button).isShown());
                assertTrue("the landing page greets with the bundled activation texts", texts.contains("Welcome") && texts.contains("Get started"));
            });
        }
    }

    private static List<String> visibleTexts(View view) {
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
