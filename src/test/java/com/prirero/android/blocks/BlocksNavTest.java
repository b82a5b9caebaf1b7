package com.prirero.android.blocks;

import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.test.core.app.ActivityScenario;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BlocksNavTest {

    @Test
    public void everyBlockTypeRenders() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out; timber.log.Timber.plant(new timber.log.Timber.DebugTree());
        try (ActivityScenario<PrireRoActivity> scenario = AppHarness.launch()) {
            View nav = SeedEvent.openNav(scenario, "nav_blocks");
            List<String> texts = AppHarness.waitFor(scenario, 10, "the blocks", a -> {
                List<String> t = AppHarness.visibleTexts(nav);
                System.out.println("DBG " + t + " " + nav.getWidth()+"x"+nav.getHeight());
                return t.contains("Text block title") ? t : null;
            });
            System.out.println("Blocks show: " + texts);
            assertTrue(texts.contains("Text block title"));
        }
    }
}
