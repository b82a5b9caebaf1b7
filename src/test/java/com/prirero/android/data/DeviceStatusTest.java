/*
 * Activates the seed event, then reads the node's copy of this device's status over plain HTTP
 * until it appears. The document sits in the event's incoming database under an id built from the
 * person p1001 and the device's UDID. The test checks that the document names the Android platform
 * and carries the activation UUID of the active event.
 */
package com.prirero.android.data;

import static org.junit.Assert.assertEquals;


import androidx.test.core.app.ActivityScenario;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.testing.AppHarness;
import com.prirero.android.utils.AndroidUDID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

/**
 * Job: the device's status reaches the node when an event loads (the node keeps it as a document of
 * the event's incoming database, one per person and device).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceStatusTest {

    @Test
    @SuppressWarnings("unchecked")
    public void activationReportsTheDeviceStatusToTheNode() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            // The id ends in the UDID, so the device-specific document is only found if the app
            // reported under AndroidUDID's own value.
            URL url = new URL(AppHarness.STAND_IN + "/dbnode-evinq-seedevent01/device_status_p1001_"
                    + AndroidUDID.getUdid());
            Map<String, Object> status = AppHarness.waitFor(scenario, 20, "the device status on the node", a -> {
                try (InputStream in = url.openStream()) {
                    return new ObjectMapper().readValue(in, Map.class);
                } catch (Exception notYet) {
                    return null;
                }
            });
            assertEquals("android", status.get("platform"));
            // Matching the active event's activation UUID ties the stored status to this
            // activation, not to an earlier one.
            assertEquals(PrireRoApplication.getInstance().getActiveEvent().getActivationUuid(), status.get("activation_uuid"));
        }
    }
}
