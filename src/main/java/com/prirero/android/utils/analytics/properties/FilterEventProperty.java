/*
 * Adds two flags to the base event fields for filter use: whether the old agenda is shown and
 * whether a filter was applied or changed. Both stay false until set, and the two constants name
 * their keys.
 */
package com.prirero.android.utils.analytics.properties;

public class FilterEventProperty extends EventProperty implements AnalyticEventProperty {

    public static final String IS_OLD_AGENDA_PROPERTY = "is_old_agenda";
    public static final String FILTER_APPLIED_OR_CHANGED_PROPERTY = "filters_applied_or_changed";

    private boolean isOldAgenda;
    private boolean isFilterAppliedOrChanged;

    public boolean isFilterAppliedOrChanged() {
        return isFilterAppliedOrChanged;
    }

    public boolean isOldAgenda() {
        return isOldAgenda;
    }

    public void setFilterAppliedOrChanged(boolean filterAppliedOrChanged) {
        this.isFilterAppliedOrChanged = filterAppliedOrChanged;
    }

    public void setIsOldAgenda(boolean oldAgenda) {
        this.isOldAgenda = oldAgenda;
    }

}
