/*
 * Toggle block content read from JSON: a subtitle, the type string that picks a switch or
 * checkbox, and the selected and enabled flags, which Jackson writes straight into the private
 * fields. Both flags default to false, so a payload without "enabled" gives a disabled, unchecked
 * toggle. Equality and hash extend the parent's with all four fields.
 */
package com.prirero.android.models.block.common;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.prirero.android.models.block.BlockContent;

import lombok.Getter;

public class ToggleContent extends BlockContent {
    private static final long serialVersionUID = -5885648072901819039L;

    @JsonProperty("subtitle") @Getter
    private String subtitle;

    @Getter
    @JsonProperty("type")
    private String type;

    /**
     * For a boolean field named isSelected, Lombok generates the getter isSelected() rather than
     * isIsSelected(); the same holds for isEnabled.
     */
    @JsonProperty("selected")
    @Getter
    private boolean isSelected;

    @JsonProperty("enabled")
    @Getter
    private boolean isEnabled;

    @Override public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || o.getClass() != ToggleContent.class) {
            return false;
        }

        if (!super.equals(o)) {
            return false;
        }

        ToggleContent that = (ToggleContent) o;

        // The boolean fields are autoboxed for Objects.equal, which then compares their values.
        return Objects.equal(type, that.getType()) &&
                Objects.equal(subtitle, that.getSubtitle()) &&
                Objects.equal(isSelected, that.isSelected()) &&
                Objects.equal(isEnabled, that.isEnabled());

    }

    @Override public int hashCode() {
        return Objects.hashCode(super.hashCode(), type, subtitle, isSelected, isEnabled);
    }
}
