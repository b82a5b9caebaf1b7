/*
 * Navigation document for the note screen, adding to the fields of HttpNavDoc an autosave
 * interval, the target and parent document ids, and the scripts for save, parent lookup and the
 * delete button, all read from JSON by Jackson.
 */
package com.prirero.android.notes.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.navdoc.HttpNavDoc;

import java.io.Serializable;

/**
 * Note NavDoc may contain additional context for noting process
 * most of navDoc properties are present in base HttpNavDoc
 */

public class NoteNavDoc extends HttpNavDoc {

    private static final long serialVersionUID = -2067906514390591306L;

    /**
     * Boxed, so an absent autosave_interval stays null instead of 0.
     */
    @JsonProperty("autosave_interval")
    private Integer autosaveInterval;
    @JsonProperty("actions")
    private NoteActions actions;
    @JsonProperty("parent_doc_id")
    private String parentDocId;

    @JsonProperty("doc_id")
    private String docId;

    /**
     * A missing actions block yields a new empty NoteActions that is not stored, so callers can
     * chain getSave and the like, which then return null.
     */
    public NoteActions getActions() {
        return actions == null ? new NoteActions() : actions;
    }

    public Integer getAutosaveInterval() {
        return autosaveInterval;
    }

    public String getDocId() {
        return docId;
    }

    public String getParentDocId() {
        return parentDocId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    /**
     * String keys for feature flags; nothing in this class reads them.
     */
    public static class Features {
        public static final String LOAD_FROM_DS = "get_from_ds";
        public static final String ALLOW_RICH_MEDIA = "allow_rich_media_text";
    }

    public static class NoteActions implements Serializable {

        private static final long serialVersionUID = -8001139432640235696L;
        @JsonProperty("save")
        AppScriptInfo save;
        @JsonProperty("get_parent")
        AppScriptInfo getParent;
        @JsonProperty("delete_button")
        AppScriptInfo deleteButton;

        public AppScriptInfo getDeleteButton() {
            return deleteButton;
        }

        public AppScriptInfo getParent() {
            return getParent;
        }

        public AppScriptInfo getSave() {
            return save;
        }

    }
}
