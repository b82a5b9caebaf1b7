/*
 * Configures a document viewer from JSON: switches for sharing, reflow, links, the thumbnail bar,
 * copy and search, plus toolbar buttons, orientations, location, and live slides and voting
 * settings. Annotation permissions are derived: CouchTyper turns the raw annotations value into a
 * string list, and each permission check is a membership test on that list. Overall annotation
 * permission also requires a parent document id. Some getters replace absent values, returning an
 * empty button list, or the base URL when doc_location is empty.
 */
package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Strings;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.models.navdocsections.ActionBarButtonData;
import com.prirero.android.models.navdocsections.LiveSlidesSettings;
import com.prirero.android.models.navdocsections.LiveVotingSettings;
import com.prirero.android.models.pdf.AnnotationType;
import com.prirero.android.notes.model.NoteNavDoc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DocumentNavDoc extends NoteNavDoc {

    private static final long serialVersionUID = -855468535331462845L;

    //disabled by default
    @JsonProperty("file_sharing_enabled")
    private boolean fileSharingEnabled = false;

    //disabled by default
    @JsonProperty("text_reflow_enabled")
    private boolean textReflowEnabled = false;

    //disabled by default
    @JsonProperty("follow_link_enabled")
    private boolean documentLinksEnabled = false;

    /**
     * Unlike the other switches, the thumbnail bar is enabled when the key is absent.
     */
    @JsonProperty("thumbnails_bar_enabled")
    private boolean pageBarEnabled = true;

    //disabled by default
    @JsonProperty("text_select_and_copy_enabled")
    private boolean selectAndCopyEnabled = false;

    //disabled by default
    @JsonProperty("text_search_enabled")
    private boolean textSearchEnabled = false;

    /**
     * Left untyped because only CouchTyper.toList reads it, turning it into the list of allowed
     * type names.
     */
    @JsonProperty("annotations")
    private Object annotations;

    @JsonProperty("navbar_right_items")
    private List<ActionBarButtonData> actionBarButtons;

    /**
     * Starts empty, and isPortraitOnly reads an empty or null list as portrait only.
     */
    @JsonProperty("orientations")
    private List<String> orientations = new ArrayList<String>();

    @JsonProperty("doc_location")
    private String docLocation;

    @JsonProperty("slidesession")
    private LiveSlidesSettings liveSlidesSettings;

    @JsonProperty("live_polling")
    private LiveVotingSettings liveVotingSettings;

    public List<ActionBarButtonData> getActionBarButtons() {
        // Returns an empty list when no buttons were bound, so callers can iterate without a null
        // check. That empty list is immutable.
        return actionBarButtons == null ? Collections.<ActionBarButtonData>emptyList() : actionBarButtons;
    }

    /**
     * Recomputed from the raw annotations field on every call, and each is*Allowed check below
     * calls it again.
     */
    protected List<String> getAllowedAnnotationTypes() {
        return CouchTyper.toList(annotations);
    }

    public String getDocLocation() {
        // Falls back to getUrl from a parent class when doc_location is null or empty.
        return !Strings.isNullOrEmpty(docLocation) ? docLocation : getUrl();
    }

    public LiveSlidesSettings getLiveSlidesSettings() {
        return liveSlidesSettings;
    }

    public LiveVotingSettings getLiveVotingSettings() {
        return liveVotingSettings;
    }

    /**
     * Any non-null parent id counts, including an empty one.
     */
    public boolean hasParentDoc() {
        return getParentDocId() != null;
    }

    public boolean isAnyAnnotationsAllowed() {
        final List<String> allowedAnnotationTypes = getAllowedAnnotationTypes();
        // Needs both a parent document and at least one of the text or highlight types. For
        // example, annotations listing only highlight with a parent id gives true; the same list
        // without a parent gives false.
        return (hasParentDoc() && (allowedAnnotationTypes.contains(AnnotationType.TEXT.getStringValue()) || allowedAnnotationTypes.contains(AnnotationType.HIGHLIGHT.getStringValue())));
    }

    public boolean isDocumentLinksEnabled() {
        return documentLinksEnabled;
    }

    public boolean isFileSharingEnabled() {
        return fileSharingEnabled;
    }

    public boolean isHighlightAnnotationsAllowed() {
        return getAllowedAnnotationTypes().contains(AnnotationType.HIGHLIGHT.getStringValue());
    }

    public boolean isLiveSlidesEnabled() {
        // Null settings mean disabled. Otherwise LiveSlidesSettings.isValid decides.
        return liveSlidesSettings != null && liveSlidesSettings.isValid();
    }

    public boolean isLiveVotingEnabled() {
        return liveVotingSettings != null && liveVotingSettings.isEnabled();
    }

    public boolean isPageBarEnabled() {
        return pageBarEnabled;
    }

    public boolean isPortraitOnly() {
        // Portrait only unless the list contains exactly "landscape". For example,
        // ["portrait","landscape"] gives false, while ["portrait"] or an empty list gives true.
        return orientations == null || orientations.isEmpty() || !orientations.contains("landscape");
    }

    public boolean isSelectAndCopyEnabled() {
        return selectAndCopyEnabled;
    }

    public boolean isTextAnnotationsAllowed() {
        return getAllowedAnnotationTypes().contains(AnnotationType.TEXT.getStringValue());
    }

    public boolean isTextReflowEnabled() {
        return textReflowEnabled;
    }

    public boolean isTextSearchEnabled() {
        return textSearchEnabled;
    }
}
