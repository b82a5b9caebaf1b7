package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Nav document of the bottom navigation bar; its items come from its data source. The bar is
 * only shown when "enabled" is true: a missing flag counts as disabled.
 */
public class BottomNavDoc extends NavDoc {
    private static final long serialVersionUID = -1958316064213373380L;

    @JsonProperty("enabled")
    private Boolean enabled;

    /**
     * Returns null when "enabled" is missing; unboxing it directly would throw.
     */
    public Boolean isEnabled() {
        return enabled;
    }
}
