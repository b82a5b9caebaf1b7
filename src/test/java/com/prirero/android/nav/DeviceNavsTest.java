/*
 * Checks the navs that lean on device features by launching PrireRoActivity with the seed event
 * through NavSetup, opening one nav per test and reading the result from Robolectric shadows or
 * the fragment manager. The VR tests look at the web view's loaded URL, the activity's orientation
 * and window flags, and which URLs the page's WebViewClient keeps out. The media and scan tests
 * check which fragment appears next, the scan test calling the private handler by reflection. The
 * cachefile test records the loading screen through a lifecycle callback, then compares the cached
 * file byte for byte with the seed file. Each scenario is closed by try-with-resources.
 */
package com.prirero.android.nav;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.test.core.app.ActivityScenario;
import androidx.test.core.app.ApplicationProvider;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.fragments.LoadingFragment;
import com.prirero.android.fragments.MediaPlayerFragment;
import com.prirero.android.fragments.ScanNavFragment;
import com.prirero.android.fragments.VrNavFragment;
import com.prirero.android.helpers.UrlCacher;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The navs that use the device: the full-screen VR page, the media player, the scanner (the code
 * handed in as the camera's barcode detector hands it), and a file download with its loading
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceNavsTest {

    /**
     * Built on AppHarness.STAND_IN, this URL is the media nav's media_url, the cachefile download
     * and the key later passed to UrlCacher.getCachedFile.
     */
    private static final String ICON = AppHarness.STAND_IN + "/api/v1/eid/seedevent01/event-icon";

    @Test
    public void vrNavShowsItsPageFullScreenInLandscape() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = NavSetup.launchWithSeedEvent()) {
            Application app = ApplicationProvider.getApplicationContext();
            // The camera permission is granted on the shadow application before the nav opens, so
            // it is already in place when the VR fragment starts.
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
            Fragment nav = NavSetup.openNav(scenario, "nav_t_vr");
            assertTrue(nav instanceof VrNavFragment);
            WebView page = ((VrNavFragment) nav).getWebView();
            // The page loads after the fragment is shown, so the test waits, with 10 as the limit,
            // until the shadow web view reports a last loaded URL.
            assertEquals("https://example.com/tour.html", AppHarness.waitFor(scenario, 10, "the page", a -> shadowOf(page).getLastLoadedUrl()));
            scenario.onActivity(a -> {
                assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
                // FLAG_FULLSCREEN is one bit in the window's flags, so a nonzero AND shows it is
                // set whatever other flags are on.
                assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
            });
        }
    }

    @Test
    public void vrNavKeepsForeignPagesOutUnlessTheirCallbackLeadsBackToTheApp() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = NavSetup.launchWithSeedEvent()) {
            Fragment nav = NavSetup.openNav(scenario, "nav_t_vr");
            WebView page = ((VrNavFragment) nav).getWebView();
            // Waiting for the first load means the fragment has set its page up before its
            // WebViewClient is asked about other URLs.
            AppHarness.waitFor(scenario, 10, "the page", a -> shadowOf(page).getLastLoadedUrl());
            scenario.onActivity(a -> {
                // shouldOverrideUrlLoading is true where the page is kept out of the web view
                assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.org/search?q=tours&callback=show"));
                // Only this URL's callback parameter leads back to the app's own server, so the
                // client lets it load and returns false.
                assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://login.example.org/?callback=http://127.0.0.1:5984/seedevent01/done"));
            });
        }
    }

    @Test
    public void mediaNavChecksItsUrlAndOpensThePlayer() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = NavSetup.launchWithSeedEvent()) {
            NavSetup.run(scenario, "prirero://opennav?{\"_id\":\"nav_t_media\",\"media_url\":\"" + ICON + "\"}");
            assertTrue(NavSetup.waitForFragment(scenario, "media_player") instanceof MediaPlayerFragment);
        }
    }

    @Test
    public void scannedCodeRunsTheScanEvent() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = NavSetup.launchWithSeedEvent()) {
            Fragment nav = NavSetup.openNav(scenario, "nav_t_scan");
            assertTrue(nav instanceof ScanNavFragment);
            // runScanEvents is private, so it is looked up by reflection and made accessible
            // before the call.
            Method scanned = ScanNavFragment.class.getDeclaredMethod("runScanEvents", String.class);
            scanned.setAccessible(true);
            // The code arrives padded with spaces and nav_t_enum still opens, so surrounding
            // whitespace does not stop the match; the call runs on the main thread through
            // onActivity.
            scenario.onActivity(a -> invoke(scanned, nav, " nav_t_enum "));
            NavSetup.waitForText(scenario, NavSetup.waitForFragment(scenario, "nav_t_enum"), "Venue");
        }
    }

    @Test
    public void cachefileShowsTheLoadingScreenUntilTheFileIsDownloaded() throws Exception {
        try (ActivityScenario<PrireRoActivity> scenario = NavSetup.launchWithSeedEvent()) {
            // the stand-in answers at once: the loading screen may come and go in one pass of the looper
            List<String> loading = new ArrayList<>();
            // The callback is registered on the activity's own fragment manager with recursive set
            // to false, so only top-level fragments are seen, and it copies the loading screen's
            // visible texts the moment its view is created.
            scenario.onActivity(a -> a.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                    if (f instanceof LoadingFragment && "loading_fragment".equals(f.getTag())) {
                        loading.addAll(AppHarness.visibleTexts(v));
                    }
                }
            }, false));
            // The success handler's target is a second prirero link whose JSON is escaped inside
            // the outer JSON string, so nav_t_enum opening shows the download finished and the
            // success event ran.
            NavSetup.run(scenario, "prirero://cachefile?{\"url\":\"" + ICON + "\",\"loading_title\":\"Getting the map\","
                    + "\"on\":[{\"event\":\"success\",\"target\":\"prirero://opennav?{\\\"_id\\\":\\\"nav_t_enum\\\"}\"}]}");
            NavSetup.waitForFragment(scenario, "nav_t_enum");
            // The recorded list is the assertion message, so a failure shows what the loading
            // screen did display.
            assertTrue(loading.toString(), loading.contains("Getting the map"));
            // After success the loading fragment must have been removed, so no fragment is left
            // under its tag.
            scenario.onActivity(a -> assertEquals(null, a.getSupportFragmentManager().findFragmentByTag("loading_fragment")));
            File cached = UrlCacher.getCachedFile(ICON);
            // The cached copy must match the seed image exactly, comparing every byte rather than
            // only size.
            assertArrayEquals(Files.readAllBytes(new File("stubs/server/seed/event_icon.png").toPath()), Files.readAllBytes(cached.toPath()));
        }
    }

    /**
     * Wraps the checked reflective exceptions in an AssertionError so the call fits in a lambda;
     * InvocationTargetException is a ReflectiveOperationException, so anything runScanEvents
     * throws also fails the test.
     */
    private static void invoke(Method method, Object owner, Object... args) {
        try {
            method.invoke(owner, args);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
