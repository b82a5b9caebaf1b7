/*
 * Carries the event data the app receives as JSON: identifiers, keys, the event manifest, repl
 * settings and several string collections. Field auto-detection is off, so Jackson finds each
 * property through an annotated getter. JSON names such as eid, pid and auth_key differ from the
 * Java names. Only the ids, the two keys and the manifest have setters; the collections,
 * start_with and repl settings have getters alone.
 */
package com.prirero.android.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.google.common.base.MoreObjects;
import com.prirero.android.models.ReplSettings;
import com.prirero.android.models.PrireRoEvent;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class EventInfo implements Serializable {

    private static final long serialVersionUID = 6414065018671935588L;

    protected String eventId;
    protected String personId;
    protected String activationUuid;
    protected String authenticationKey; //Authentication token
    protected String privateKey;
    protected PrireRoEvent.EventManifest appManifest;
    /**
     * Held as a Set, so duplicate kickback strings in the JSON collapse into one entry.
     */
    protected Set<String> kickbacks;
    protected List<String> beforeStarts;
    protected List<String> waitFors;
    protected String startWith;
    protected ReplSettings replsettings;
    /**
     * Public and preset, so code reading the field directly gets a non-null string even when the
     * response lacks the key.
     */
    public String mixPanelPid = ""; //"mixpanel-pid"

    @JsonProperty("activation_uuid")
    public String getActivationUuid() {
        return activationUuid;
    }

    @JsonProperty("manifest")
    public PrireRoEvent.EventManifest getAppManifest() {
        return appManifest;
    }

    @JsonProperty("auth_key")
    public String getAuthenticationKey() {
        return authenticationKey;
    }

    /**
     * Kept as a List, so before_starts preserves JSON order and duplicates, unlike the kickbacks
     * set.
     */
    @JsonProperty("before_starts")
    public List<String> getBeforeStarts() {
        return beforeStarts;
    }

    @JsonProperty("eid")
    public String getEventId() {
        return eventId;
    }

    @JsonProperty("kickbacks")
    public Set<String> getKickbacks() {
        return kickbacks;
    }

    @JsonProperty("mixpanel-pid")
    public String getMixPanelPid() {
        return mixPanelPid;
    }

    @JsonProperty("pid")
    public String getPersonId() {
        return personId;
    }

    @JsonProperty("private_key")
    public String getPrivateKey() {
        return privateKey;
    }

    @JsonProperty("replsettings")
    public ReplSettings getReplsettings() {
        return replsettings;
    }

    @JsonProperty("start_with")
    public String getStartWith() {
        return startWith;
    }

    public void setActivationUuid(String activationUuid) {
        this.activationUuid = activationUuid;
    }

    public void setAppManifest(PrireRoEvent.EventManifest appManifest) {
        this.appManifest = appManifest;
    }

    public void setAuthenticationKey(String authenticationKey) {
        this.authenticationKey = authenticationKey;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    /**
     * Prints the two ids, both keys and the manifest; the activation UUID, the collections,
     * start_with, repl settings and the Mixpanel id are not included.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("eventId", eventId)
                .add("personId", personId)
                .add("authenticationKey", authenticationKey)
                .add("privateKey", privateKey)
                .add("appManifest", appManifest)
                .toString();
    }
}
