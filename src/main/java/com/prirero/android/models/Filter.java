/*
 * Serializable filter definition bound from JSON, made of a title, a list of choice names and a
 * collapsed flag, all settable after binding.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;

import com.google.common.base.MoreObjects;
import java.io.Serializable;
import java.util.ArrayList;

public class Filter implements Serializable{

    private static final long serialVersionUID = -3204437487768922374L;

    @JsonProperty("name_of_choices")
    ArrayList<String> choicesName;

    @JsonProperty("title")
    String title;

    @JsonProperty("collapsed")
    private boolean collapsed;

    /**
     * Identity rests on the title and the choice list only, compared with Guava's null-safe
     * Objects.equal. Two filters that differ only in collapsed are equal, and hashCode uses the
     * same two fields so hashed collections stay consistent.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Filter)) {
            return false;
        }
        Filter other = (Filter) obj;
        return Objects.equal(title, other.title)
            && Objects.equal(choicesName, other.choicesName);
    }

    /**
     * Get Filter choices title name
     */
    public ArrayList<String> getChoicesName() {
        return choicesName;
    }

    /**
     * Get Filter type (Title name)
     */
    public String getTitle() {
        return title;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(title, choicesName);
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public void setChoicesName(ArrayList<String> choicesName) {
        this.choicesName = choicesName;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Prints the title and the choice names; the collapsed flag is left out, matching equals.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("title", title)
            .add("choicesName", choicesName)
            .toString();
    }

}
