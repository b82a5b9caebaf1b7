package com.prirero.android.pdf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.services.ReplicationService;
import com.prirero.android.testing.AppHarness;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Activates the seed event with code ABC123 through the app's activation link and waits for its
 * home; opens navs as the app's {@code opennav} links do. The set-up is that of the data tests:
 * the GL texture limit a device's EGL reports, and the replication service Android would bind.
 */
public final class SeedEvent {

    private SeedEvent() {
    }

    public static ActivityScenario<PrireRoActivity> activate() {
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

    /** Opens a nav as an {@code opennav} link does. */
    public static void openNav(Map<String, Object> nav) {
        Map<String, Object> link = new HashMap<>();
        link.put("method", "opennav");
        link.put("params", nav);
        PrireRoUri.parse(link).getFunction().execute(null);
    }
}
