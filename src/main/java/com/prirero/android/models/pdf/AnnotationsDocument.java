/*
 * Models one stored PDF annotation document, which Jackson reads and writes only through annotated
 * accessors because field detection is off. Text and highlight annotations live in separate lists
 * that are merged into one "annotations" array on write and split back by type on read. When
 * fields are unset, the persistent getters fill in defaults at write time: type "pdf", fp_type
 * "note", the active event's activated person as fp_owner, and the current time in seconds for
 * timestamp. timestamp_edited is always the current time.
 */
package com.prirero.android.models.pdf;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.google.common.base.MoreObjects;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDocument;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class AnnotationsDocument extends PrireRoDocument {
    private static final String ANNOTATION_TYPE = "pdf";
    private static final String ANNOTATION_FP_TYPE = "note";
    private static final long serialVersionUID = 1029308228866114242L;

    protected String parentDocId;

    /**
     * Both lists start empty, and hasAnnotations and the merge call isEmpty and size on them, so
     * the setters below must be given non-null lists.
     */
    protected List<TextAnnotation> textAnnotations = new ArrayList<>();
    protected List<HighlightAnnotation> highlightAnnotations = new ArrayList<>();

    protected String type;
    protected String fpType;
    protected String fpOwner;

    protected Long timestamp;

    @JsonProperty(value = "annotations")
    public List<PdfAnnotation> getAnnotationsPersistent() {
        if (!hasAnnotations()) {
            return null;
        }

        // Text annotations always come before highlights, and each list keeps its order; for
        // example 2 notes and 1 highlight give [t1, t2, h1], which setAnnotationsPersistent splits
        // back by type.
        final List<PdfAnnotation> annotationsResult = new ArrayList<>(textAnnotations.size() + highlightAnnotations.size());

        annotationsResult.addAll(textAnnotations);
        annotationsResult.addAll(highlightAnnotations);

        return annotationsResult;
    }

    @JsonProperty(value = "fp_owner")
    String getFpOwnerPersistent() {
        if (fpOwner == null) {
            // Writing a document with no owner needs an active event with an activated person in
            // place.
            return PrireRoApplication.getInstance().getActiveEvent().getActivatedPerson().getId();
        } else {
            return fpOwner;
        }
    }

    @JsonProperty(value = "fp_type")
    String getFpTypePersistent() {
        return (fpType == null) ? ANNOTATION_FP_TYPE : fpType;
    }

    @JsonIgnore
    public List<HighlightAnnotation> getHighlightAnnotations() {
        return highlightAnnotations;
    }

    @JsonProperty(value = "parent_doc_id")
    public String getParentDocId() {
        return parentDocId;
    }

    @JsonIgnore
    public List<TextAnnotation> getTextAnnotations() {
        return textAnnotations;
    }

    @JsonProperty(value = "timestamp_edited")
    Long getTimestampEditedPersistent() {
        // Always the write time in whole seconds, for example 2500 ms gives 2; nothing is stored.
        return DateTime.now().getMillis() / 1000;
    }

    @JsonProperty(value = "timestamp")
    Long getTimestampPersistent() {
        return (timestamp != null) ? timestamp : DateTime.now().getMillis() / 1000;
    }

    @JsonProperty(value = "type")
    String getTypePersistent() {
        return (type == null) ? ANNOTATION_TYPE : type;
    }

    @JsonIgnore
    public boolean hasAnnotations() {
        return !textAnnotations.isEmpty() || !highlightAnnotations.isEmpty();
    }

    public void setAnnotationsPersistent(List<PdfAnnotation> list) {
        if (list == null) return;

        // Adds to whatever the lists already hold instead of replacing them, and items whose type
        // is neither TEXT nor HIGHLIGHT are skipped. Each cast holds because each subclass reports
        // its own fixed type.
        for (PdfAnnotation item : list) {
            if (item.getAnnotationType() == AnnotationType.TEXT) {
                textAnnotations.add((TextAnnotation) item);
            } else if (item.getAnnotationType() == AnnotationType.HIGHLIGHT) {
                highlightAnnotations.add((HighlightAnnotation) item);
            }
        }
    }

    @JsonProperty(value = "fp_owner")
    void setDocumentOwnerPersistent(String fpOwner) {
        this.fpOwner = fpOwner;
    }

    void setFpTypePersistent(String fpType) {
        this.fpType = fpType;
    }

    public void setHighlightAnnotations(List<HighlightAnnotation> highlightAnnotations) {
        this.highlightAnnotations = highlightAnnotations;
    }

    public void setParentDocId(String parentDocId) {
        this.parentDocId = parentDocId;
    }

    public void setTextAnnotations(List<TextAnnotation> textAnnotations) {
        this.textAnnotations = textAnnotations;
    }

    void setTimestampPersistent(Long timestamp) {
        this.timestamp = timestamp;
    }

    void setTypePersistent(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Only text annotations appear in the string; highlights are left out.
        return MoreObjects.toStringHelper(this)
                .add("_id", id)
                .add("timestamp", timestamp)
                .add("parentDocId", parentDocId)
                .add("annotations", textAnnotations)
                .toString();
    }
}
