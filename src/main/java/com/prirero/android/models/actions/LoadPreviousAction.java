package com.prirero.android.models.actions;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.AppScriptInfo;

/**
 * The "load_previous" action of a block: the script that loads the previous page of nested blocks,
 * with the label shown on the button that runs it.
 */
public class LoadPreviousAction extends AppScriptInfo {

    private static final long serialVersionUID = -2466409012861237520L;

    @JsonProperty("label")
    private String label;

    /**
     * Null when the action has no "label" key; the script fields come from AppScriptInfo.
     */
    public String getLabel() {
        return label;
    }
}
