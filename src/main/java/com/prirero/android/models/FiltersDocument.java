/*
 * Serializable record of a nav's filter state: its id, the filters on offer, and the selected
 * choices. The choices are held in an ArrayMap from an integer key to a set of integers. Getter
 * and setter detection is off, so Jackson binds the three annotated fields directly and the
 * accessors never shape the JSON form.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.google.common.base.MoreObjects;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.patched.ArrayMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class FiltersDocument implements Serializable {

    private static final long serialVersionUID = 792612240415061179L;

    /**
     * Builds the id by suffixing the nav document's id, so an id of schedule becomes
     * schedule-filter.
     */
    public static String generateFilterId(final NavDoc navDoc) {
        return navDoc.getId() + "-filter";
    }

    @JsonProperty("selected_choices")
    ArrayMap<Integer, HashSet<Integer>> selectedFilterChoices;

    @JsonProperty("id")
    String id;

    @JsonProperty("available_filters")
    ArrayList<Filter> availableFilters;

    /**
     * Empties the existing map in place rather than replacing it; a null map stays null.
     */
    public void clearSelectedFilters() {
        if(selectedFilterChoices != null) {
            selectedFilterChoices.clear();
        }
    }

    public ArrayList<Filter> getAvailableFilters() {
        return availableFilters;
    }

    /**
     * Get filter id
     */
    public String getId() {
        return id;
    }

    public ArrayMap<Integer, HashSet<Integer>> getSelectedFilterChoices() {
        return selectedFilterChoices;
    }

    /**
     * Returns false for a null map. It also returns false when every entry is null or an empty
     * set, even if keys are present.
     */
    public boolean hashSelectedFilters() {
        if(selectedFilterChoices == null){
            return false;
        }

        for(HashSet<Integer> next: selectedFilterChoices.values()) {
            if(next != null && next.isEmpty() == false) {
                return true;
            }
        }

        return false;
    }

    public void setAvailableFilters(ArrayList<Filter> availableFilters) {
        this.availableFilters = availableFilters;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setSelectedFilterChoices(ArrayMap<Integer, HashSet<Integer>> selectedFilterChoices) {
        this.selectedFilterChoices = selectedFilterChoices;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("selectedFilterChoices", selectedFilterChoices)
            .add("availableFilters", availableFilters)
            .toString();
    }

}
