package com.prirero.android.data;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.services.ReplicationService;
import com.prirero.android.testing.AppHarness;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/**
 * Set-up shared by the data tests: the stand-in backend, and the GL texture limit that a device's
 * EGL would report (Robolectric has no EGL 1.0; the app asks for it once and keeps it), and the
 * replication service that Android would create and hand to the app when it binds to it.
 */
final class DataHarness {

    private DataHarness() {
    }

    static void start() {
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
    }
}
