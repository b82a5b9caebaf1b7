package com.prirero.android.data;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Job: the sync screen's connectivity receiver. The network goes while an event activates: the
 * screen asks to connect and the activation waits (the replication summary counts as offline);
 * it comes back: the request goes. (What then ends the activation is the replication's next
 * run: on a device Couchbase Lite's reachability listener starts it at once; the JavaContext the
 * app's manager runs on here has none, and the scheduled repeat comes 2 to 4 minutes later.)
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {

    /**
     * The text the sync screen shows while the activation waits for a network.
     */
    private static final String CONNECT = "Connect to the internet to finish the activation.";

    @Test
    public void activationWaitsForTheNetworkAndGoesOnWhenItComesBack() {
        AppHarness.useDevice();
        Context app = ApplicationProvider.getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch("prirero://act?ABC123")) {
            // The network is dropped inside this wait, on the first poll where the sync screen is
            // resumed with an event and its node, so the loss falls in the middle of the
            // activation.
            AppHarness.waitFor(scenario, 30, "the sync screen with the activated event", a -> {
                Fragment sync = a.getSupportFragmentManager().findFragmentByTag("sync");
                PrireRoApplication application = PrireRoApplication.getInstance();
                // the access check sets the event for a while; it stays once published with its node
                if (sync == null || !sync.isResumed() || application.getActiveEvent() == null || application.getRemoteServer() == null) {
                    return null;
                }
                NetworkHelper.setConnectedToNetwork(true); // as the receiver saved it, so its next save shows
                // A null active network is the offline state; the broadcast makes the receiver
                // look again.
                shadowOf(cm).setActiveNetworkInfo(null);
                app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                return sync;
            });
            // The event load asks too, so the receiver's own task (on the shared pool) is waited for:
            // it saves the loss.
            AppHarness.waitFor(scenario, 20, "the request to connect", a ->
                    AppHarness.visibleTexts(a.getWindow().getDecorView()).contains(CONNECT)
                            && !NetworkHelper.isConnectedToNetwork() ? true : null);
            runFor(4000); // the download ends meanwhile, as the progress shows
            scenario.onActivity(a -> {
                // Four seconds on, the request is still shown and no home exists: the loss holds
                // the activation.
                assertTrue("the activation waits", AppHarness.visibleTexts(a.getWindow().getDecorView()).contains(CONNECT));
                assertTrue(a.getSupportFragmentManager().findFragmentByTag("home") == null);
            });

            // Restores the network seen before the test, then tells the receiver.
            shadowOf(cm).setActiveNetworkInfo(online);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            AppHarness.waitFor(scenario, 40, "the request to go", a -> {
                // Idling the looper a second at a time lets the request's slide-out finish before
                // its text is gone.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // its slide-out
                return AppHarness.visibleTexts(a.getWindow().getDecorView()).contains(CONNECT) ? null : true;
            });
        }
    }

    /**
     * Lets real time pass while idling the main looper every 50 ms, so both posted and background
     * work go on; on interrupt it restores the flag and returns early.
     */
    private static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
