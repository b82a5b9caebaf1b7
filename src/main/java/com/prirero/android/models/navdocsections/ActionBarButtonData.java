/*
 * Holds one action-bar button read from JSON only through its annotated fields, since getter and
 * setter detection is switched off. isValid accepts just the type "button", getTitle renders the
 * title template again on each call, and getNavEventSpecs hands back the parsed event list itself.
 */
package com.prirero.android.models.navdocsections;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.NavEvent;
import com.prirero.android.utils.RenderValues;

import java.io.Serializable;
import java.util.List;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class ActionBarButtonData implements Serializable {
    private static final long serialVersionUID = -1719121215824605273L;
    private static final String validButtonType = "button";

    @JsonProperty(value = "type")
    String mType;

    @JsonProperty(value = "title")
    String mTitleTemplate;

    @JsonProperty(value = "on")
    List<NavEvent> mNavEventSpecs;

    public List<NavEvent> getNavEventSpecs() {
        return mNavEventSpecs;
    }

    public String getTitle() {
        return MustacheHelper.execute(mTitleTemplate, new RenderValues());
    }

    public boolean isValid() {
        // Comparing from the constant side makes a missing type give false rather than throw.
        return validButtonType.equals(mType);
    }
}
