package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * Camera screen settings read from JSON ("camera_nav"). The camera and library sources come from
 * the datasource; "editing" holds the optional "cropping" map (enabled, aspect_ratio,
 * background_color, padding).
 */
public class CameraNavDoc extends NavDoc {
    private static final long serialVersionUID = 3176541946650287349L;

    @JsonProperty("editing")
    private Map<String, Object> editing;

    /**
     * When set, leaving the screen with a photo taken asks for confirmation first.
     */
    @JsonProperty("shows_cancel_warning")
    private boolean showsCancelWarning;

    /**
     * Null when the JSON has no "editing"; its entries stay as parsed, untyped.
     */
    public Map<String, Object> getEditing() {
        return editing;
    }

    /**
     * False when the key is missing.
     */
    public boolean isShowsCancelWarning() {
        return showsCancelWarning;
    }
}
