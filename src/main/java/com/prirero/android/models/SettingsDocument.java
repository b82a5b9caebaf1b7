package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.api.PrireRoDocument;
import com.prirero.android.utils.ObjectMapperFactory;

import java.util.Map;

/**
 * Settings document. Field-based settings (mapped through the
 * `@JsonProperty` tags) are accessed through methods like `getX`
 * suffixed with, generally, "Setting". The `Map` containing the
 * remaining settings (a subset of the document fields) can be
 * obtained through `asMap`.
 *
 */
public class SettingsDocument extends PrireRoDocument {
    private static final long serialVersionUID = 3210161986732232644L;

    @JsonProperty("analytics")
    private AnalyticsSetting analyticsSetting;

    @JsonProperty("event_lock")
    private Map<String,Object> eventLockSetting;

    @JsonIgnore
    private Map settingsMap;

    private SettingsDocument() {}

    /**
     * Strips the document's own bookkeeping keys so that only setting entries are left in the map.
     */
    private static void removeDocData(Map bigMap) {
        bigMap.remove("_id");
        bigMap.remove("fp_owner");
        bigMap.remove("_rev");
    }

    private void setSettingsMap(Map map) {
        this.settingsMap = map;
    }

    public Map asMap() {
        return settingsMap;
    }

    /**
     *
     * @param theSettings the valid Map representing a valid settings document loaded from Couch.
     * @return A {@link com.prirero.android.models.SettingsDocument} instance.
     */
    public static SettingsDocument newInstance(Map theSettings) {
        // Convert first, then strip: the conversion still sees the full map. The caller's map is
        // then changed in place and kept as settingsMap, not copied.
        ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
        SettingsDocument result = (mapper.convertValue(theSettings, SettingsDocument.class));
        removeDocData(theSettings);
        result.setSettingsMap(theSettings);
        return result;
    }

    /**
     * The settings map stays null here, so asMap() returns null for empty settings.
     */
    public static SettingsDocument emptySettings() {
        return new SettingsDocument();
    }

    public Map<String,Object> getEventLockSetting() {
        return eventLockSetting;
    }

    /**
     * Never returns null; a missing analytics section yields a null-state object.
     */
    public AnalyticsSetting getAnalyticsSetting() {
        return (this.analyticsSetting == null) ?
               new AnalyticsSetting.NullStateAnalyticsSetting() :
               this.analyticsSetting;
    }
}
