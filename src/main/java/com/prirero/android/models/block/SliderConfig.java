package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The "config" of a slider block. With an auto sliding interval the slider turns its pages by
 * itself every that many milliseconds; without one it only moves when swiped.
 */
public class SliderConfig implements Serializable {
    private static final long serialVersionUID = 1869034516447740277L;

    @JsonProperty("auto_sliding_millis")
    private Integer autoSlidingMillis;

    /**
     * Null means no auto sliding; 3000, for example, turns a page every three seconds.
     */
    public Integer getAutoSlidingMillis() {
        return autoSlidingMillis;
    }
}
