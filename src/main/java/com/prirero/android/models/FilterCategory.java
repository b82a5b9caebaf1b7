/*
 * Serializable filter category bound from JSON: the field it applies to, a label, a mode string
 * and a list of options. Each option carries a label, a value and a selection flag.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class FilterCategory implements Serializable {

    private static final long serialVersionUID = 5962064800859471066L;

    @JsonProperty("field")
    private String field;

    @JsonProperty("label")
    private String label;

    @JsonProperty("mode")
    private String mode;

    @JsonProperty("options")
    private List<FilterOption> options;

    /**
     * One mode value, for comparison with getMode(); the class itself never checks the mode.
     */
    public static final String MODE_TAGS = "tags";

    public static class FilterOption implements Serializable {

        private static final long serialVersionUID = 9155107207237185633L;

        @JsonProperty("label")
        private String label;

        @JsonProperty("value")
        private String value;

        private boolean selected = false;

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

    }

    public String getField() {
        return field;
    }

    public String getLabel() {
        return label;
    }

    public String getMode() {
        return mode;
    }

    public List<FilterOption> getOptions() {
        return options;
    }

}
