/*
 * Names the document ids the app stores and builds the list of ids an event needs, reading the
 * current event from the application singleton. The id getters return null when there is no active
 * event. getMandatoryDocs adds event-specific ids only when it is given an event.
 */
package com.prirero.android.prirero.android.metadata;

import com.google.common.collect.ImmutableList;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.PrireRoEvent;

import java.util.ArrayList;
import java.util.List;

public final class DocsId {

    public static final String REPL_SETTINGS = "replsettings";

    /**
     * Differs from FILTER_DB_ENDING only by the trailing s, so don't swap the two.
     */
    public static final String FILTER_DOC_ENDING = "-filter";

    public static final String FILTER_DB_ENDING = "-filters";

    public static final String SETTINGS = "settings";

    public static final String CONFIG = "config";

    public static final String PENDING_APP_SCRIPT = "pending_app_script";

    public static final String THEME = "theme";

    public static final String LOCALIZATION = "i18n";

    public static final String APP_SCRIPTS = "appscripts";

    public static final String ACTIVATED_PERSON_EXTENSION = "activatedperson_extensions";

    public static final String BLOCKS_HOME = "nav_home";

    /**
     * The 1 suffix makes this an id distinct from BLOCKS_HOME.
     */
    public static final String ENUM_HOME = "nav_home1";

    public static final String SPOTMAN = "nav_spotman";

    public static final String BOTTOM_NAVIGATION = "nav_navigation_bar";

    private DocsId() {
    }

    public static PrireRoEvent getActiveEvent() {
        return PrireRoApplication.getInstance().getActiveEvent();
    }

    public static String getEvent() {
        PrireRoEvent event = getActiveEvent();
        return getEvent(event);
    }

    /**
     * Starts with the three ids needed even without an event, then adds the event id, the person
     * id and one id for each manifest section that is present. For null it returns config,
     * nav_spotman and i18n. For an event whose manifest has context settings and app scripts but
     * no person extensions, it returns those three, then the event id, the person id, settings and
     * appscripts. A non-null event must have a non-null manifest.
     */
    public static List<String> getMandatoryDocs(PrireRoEvent event) {
        List<String> ids = new ArrayList<>();

        // The ids are copied into an ArrayList so the list stays mutable, which the add calls
        // below need.
        ids.addAll(
                ImmutableList.of(
                        DocsId.CONFIG,
                        DocsId.SPOTMAN,
                        DocsId.LOCALIZATION
                )
        );


        if (event != null) {
            ids.add(getEvent(event));
            ids.add(getPerson(event));

            if (event.getEventManifest().getContextSettings() != null) {
                ids.add(DocsId.SETTINGS);
            }

            if (event.getEventManifest().getAppScripts() != null) {
                ids.add(DocsId.APP_SCRIPTS);
            }

            if (event.getEventManifest().getContextActivatedPersonExtensions() != null) {
                ids.add(DocsId.ACTIVATED_PERSON_EXTENSION);
            }
        }

        return ids;
    }

    public static String getPerson() {
        PrireRoEvent event = getActiveEvent();
        return getPerson(event);
    }

    private static String getEvent(PrireRoEvent event) {
        return event != null ? event.getEventId() : null;
    }

    private static String getPerson(PrireRoEvent event) {
        return event != null ? event.getPersonId() : null;
    }
}
