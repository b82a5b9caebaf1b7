package com.prirero.android.pdf;

import com.prirero.android.api.PrireRoUri;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens navs as the app's {@code opennav} links do.
 */
public final class SeedEvent {

    private SeedEvent() {
    }

    /** Opens a nav as an {@code opennav} link does. */
    public static void openNav(Map<String, Object> nav) {
        Map<String, Object> link = new HashMap<>();
        link.put("method", "opennav");
        link.put("params", nav);
        // The function runs with no fragment, unlike AppHarness.openNav, which hands it the home.
        PrireRoUri.parse(link).getFunction().execute(null);
    }
}
