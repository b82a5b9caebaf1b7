package com.prirero.android.feed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.services.ReplicationService;
import com.prirero.android.testing.AppHarness;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/**
 * The seed event activated as a user does (the activation link with code ABC123), for the feed
 * tests that need an installed, active event. Same device set-up as the data tests: the GL texture
 * limit a device's EGL reports, and the replication service Android hands over on binding.
 */
final class FeedHarness {

    private FeedHarness() {
    }

    static ActivityScenario<PrireRoActivity> launchWithSeedEvent() {
        AppHarness.useStandIn();
        try {
            Field limit = ThemeHelper.class.getDeclaredField("mGlMaxTextureSize");
            limit.setAccessible(true);
            limit.set(null, 4096);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Application app = ApplicationProvider.getApplicationContext();
        Intent bind = new Intent(app, ReplicationService.class);
        ReplicationService service = Robolectric.buildService(ReplicationService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ReplicationService.class), service.onBind(bind));
        ActivityScenario<PrireRoActivity> scenario = AppHarness.launch("prirero://act?ABC123");
        AppHarness.waitFor(scenario, 60, "the event's home screen",
                activity -> activity.getSupportFragmentManager().findFragmentByTag("home"));
        return scenario;
    }

    static PrireRoEvent activeEvent() {
        return PrireRoApplication.getInstance().getActiveEvent();
    }
}
