/*
 * Checks under Robolectric when the test-event watermark appears. One test starts the app on the
 * harness's seed event and reads the watermark view's visibility on the main screen. The other
 * builds events by hand and asks WatermarkViewModel for its state directly, with no activity.
 */
package com.prirero.android.watermark;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.models.ActivatedPerson;
import com.prirero.android.models.EventDocument;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.modules.watermark.WatermarkViewModel;
import com.prirero.android.modules.watermark.WatermarkViewModel.WatermarkState;
import com.prirero.android.testing.AppHarness;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * The test-event watermark: shown over a test event's screens, except to the organiser's staff.
 */
@RunWith(RobolectricTestRunner.class)
public class WatermarkTest {

    /**
     * Builds a bare event for the view-model checks. Jackson's convertValue turns the one-entry
     * map {"test_event": testEvent} into the EventDocument, and the activated person carries
     * nothing but the given email.
     */
    private static PrireRoEvent event(boolean testEvent, String email) {
        PrireRoEvent event = new PrireRoEvent();
        event.setEventDoc(ObjectMapperFactory.getObjectMapper().convertValue(
                Collections.singletonMap("test_event", testEvent), EventDocument.class));
        event.setActivatedPerson(ActivatedPerson.newInstance(Collections.singletonMap("email", email)));
        return event;
    }

    @Test
    public void theSeedEventIsNoTestEventSoItsScreensCarryNoWatermark() {
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.activateSeedEvent()) {
            // The lambda yields null until the fragment tagged "spotman" is attached, so the
            // watermark view is read only once the event's main screen is in place.
            View watermark = AppHarness.waitFor(scenario, 10, "the event's main screen",
                    a -> a.getSupportFragmentManager().findFragmentByTag("spotman") != null
                            ? a.findViewById(R.id.watermark) : null);
            assertEquals(View.GONE, watermark.getVisibility());
        }
    }

    @Test
    public void aTestEventShowsTheWatermarkToAttendeesButNotToStaff() {
        // Covers each case: a test event seen by an attendee address shows the watermark, while
        // the same event seen by an address at the staff domain, a non-test event, or no event at
        // all hide it.
        assertEquals(WatermarkState.VISIBLE, new WatermarkViewModel(event(true, "ada@example.com")).getState());
        assertEquals(WatermarkState.GONE, new WatermarkViewModel(event(true, "eve@staff.example")).getState());
        assertEquals(WatermarkState.GONE, new WatermarkViewModel(event(false, "ada@example.com")).getState());
        assertEquals(WatermarkState.GONE, new WatermarkViewModel(null).getState());
    }
}
