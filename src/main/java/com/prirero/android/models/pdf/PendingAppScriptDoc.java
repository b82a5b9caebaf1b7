package com.prirero.android.models.pdf;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.api.PrireRoDocument;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.prirero.android.metadata.DocsId;

/**
 * The app script a live push asked to run, kept in the event's settings store under
 * {@link DocsId#PENDING_APP_SCRIPT} until the event is active and the script has run.
 */
public class PendingAppScriptDoc extends PrireRoDocument {

    private static final long serialVersionUID = 8321657264417432170L;

    @JsonProperty("script_info")
    private AppScriptInfo scriptInfo;

    public PendingAppScriptDoc() {
        // Every instance gets the same fixed id, so the store holds a single pending script
        // document.
        setId(DocsId.PENDING_APP_SCRIPT);
    }

    @JsonIgnore
    @Nullable
    public AppScriptInfo getScriptInfo() {
        // Null until set, or after reading a document with no "script_info".
        return scriptInfo;
    }

    @JsonIgnore
    public void setScriptInfo(@Nullable AppScriptInfo scriptInfo) {
        this.scriptInfo = scriptInfo;
    }
}
