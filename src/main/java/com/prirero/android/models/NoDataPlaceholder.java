/*
 * Holds the placeholder content read from JSON: Mustache templates for the title, subtitle and
 * button caption, and the NavEvent list under "on". Each text getter renders its template with a
 * new RenderValues on every call, so no rendered text is cached.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.utils.RenderValues;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Only the annotated fields map to JSON; the getters return rendered text, not the raw templates.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class NoDataPlaceholder implements Serializable {
    private static final long serialVersionUID = -1132188588867630959L;

    @JsonProperty("button_text")
    String mButtonCaptionTemplate;

    @JsonProperty("subtitle_text")
    String mDescriptionTemplate;

    @JsonProperty("on")
    ArrayList<NavEvent> mNavEventSpecs;

    @JsonProperty("title_text")
    String mTitleTemplate;

    public String getButtonCaption() {
        return MustacheHelper.execute(mButtonCaptionTemplate, new RenderValues());
    }

    public String getDescription() {
        return MustacheHelper.execute(mDescriptionTemplate, new RenderValues());
    }

    public ArrayList<NavEvent> getNavEventSpecs() {
        // The list is created on first access, so callers never get null and items they add stay
        // in the field.
        if (mNavEventSpecs == null) {
            mNavEventSpecs = new ArrayList<>();
        }
        return mNavEventSpecs;
    }

    public String getTitle() {
        return MustacheHelper.execute(mTitleTemplate, new RenderValues());
    }
}
