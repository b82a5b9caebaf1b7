/*
 * Holds a stored document's id and revision, bound to the JSON keys "_id" and "_rev", and counts a
 * document with no revision as new.
 */
package com.prirero.android.api;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Strings;

import java.io.Serializable;

public class PrireRoDocument implements Serializable {

    @JsonProperty("_id")
    protected String id;

    @JsonProperty("_rev")
    protected String revision;

    @JsonIgnore
    public String getId() {
        return id;
    }

    @JsonIgnore
    public String getRevision() {
        return revision;
    }

    @JsonIgnore
    public boolean isNew() {
        return revision == null;
    }

    // The id can only be assigned once
    public void setId(String id) {
        if (this.id == null) {
            // Null or empty ids are ignored, so they can neither set nor clear the id.
            if (!Strings.isNullOrEmpty(id)) {
                this.id = id;
            }
        }
    }

    public void setRevision(String revision) {
        // Null or empty values are ignored, so this setter never makes isNew true again once a
        // revision is set.
        if (!Strings.isNullOrEmpty(revision)) {
            this.revision = revision;
        }
    }
}
