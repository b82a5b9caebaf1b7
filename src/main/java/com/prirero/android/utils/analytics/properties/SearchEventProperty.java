/*
 * Adds a single old-agenda flag, false until set, to the base event fields under the is_old_agenda
 * key.
 */
package com.prirero.android.utils.analytics.properties;

public class SearchEventProperty extends EventProperty implements AnalyticEventProperty {

    public static final String IS_OLD_AGENDA_PROPERTY = "is_old_agenda";

    private boolean isOldAgenda;

    public boolean isOldAgenda() {
        return isOldAgenda;
    }

    public void setIsOldAgenda(boolean oldAgenda) {
        this.isOldAgenda = oldAgenda;
    }

}
