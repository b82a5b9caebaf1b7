/*
 * Describes how a list is filtered, using a Mustache key template, a title template, optional
 * predefined values and a mode. Field auto-detection is off, so Jackson binds through the
 * annotated package-private setters for values, mode, key and title. The key is rendered per row
 * and split into that row's choice values.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.utils.RenderValues;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class FilterSettings implements Serializable {
    private static final long serialVersionUID = 1084344038526930886L;
    private static String collapsedFilterModeValue = "sublist";
    private static String listFilterModeValue = "list";
    private static String resetModeValue = "reset";

    private boolean collapsed;
    boolean reset;

    String templateForComparison;
    String titleTemplate;
    List<String> predefinedValues;

    /**
     * A missing values entry yields an immutable empty list, never null.
     */
    public List<String> getPredefinedValues() {
        return predefinedValues != null? predefinedValues : Collections.emptyList();
    }

    @JsonIgnore
    public ArrayList<String> getRenderedFilterChoiceValuesForRow(RenderValues values) {
        // The key template is rendered against the row's values and then split on the pipe
        // character. For example, a rendered key a||b| splits into [a, , b], and removing the
        // empty string leaves [a, b]. A key that renders empty gives an empty list.
        String renderedKey = MustacheHelper.execute(getTemplateForComparison(), values);

        ArrayList<String> result = null;
        if(renderedKey.contains("|")) {
            String[] parts = renderedKey.split("\\|");
            result = new ArrayList<>(Arrays.asList(parts));
        } else {
            result = new ArrayList<>(1);
            result.add(renderedKey);
        }

        result.removeAll(Collections.singletonList(""));

        return result;
    }

    public String getTemplateForComparison() {
        return templateForComparison;
    }

    public String getTitleTemplate() {
        return titleTemplate;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    @JsonIgnore
    public boolean isReset() {
        return reset;
    }

    @JsonProperty("values")
    void setPredefinedValues(List<String> predefinedValues) {
        this.predefinedValues = predefinedValues;
    }

    @JsonProperty("mode")
    void setResetModePersistent(String listModeValue) {
        // A single JSON mode sets both flags. reset is true only for the reset value, and
        // collapsed is true only for sublist. list, any other string or null leaves both flags
        // false.
        reset = resetModeValue.equals(listModeValue);
        collapsed = collapsedFilterModeValue.equals(listModeValue);
    }

    @JsonProperty("key")
    void setTemplateForComparison(String templateForComparison) {
        this.templateForComparison = templateForComparison;
    }

    @JsonProperty("title")
    void setTitleTemplate(String titleTemplate) {
        this.titleTemplate = titleTemplate;
    }
}
