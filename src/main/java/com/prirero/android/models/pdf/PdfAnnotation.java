/*
 * Base for PDF annotations that Jackson writes and reads polymorphically: the "type" property
 * picks TextAnnotation for "text" and HighlightAnnotation for "highlight", and stays visible to
 * the bean after the subtype is chosen. Pages are zero-based in memory and one-based when stored,
 * with -1 meaning none. The coordinate helpers map between screen and stored space, halving values
 * on the way to storage and flipping y against the page height.
 */
package com.prirero.android.models.pdf;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

import org.joda.time.DateTime;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = PdfAnnotation.ANNOTATION_TYPE_PROPERTY_NAME,
        visible = true)
@JsonSubTypes({
        @JsonSubTypes.Type(value = TextAnnotation.class, name = "text"),
        @JsonSubTypes.Type(value = HighlightAnnotation.class, name = "highlight")
})
public abstract class PdfAnnotation implements Serializable {

    public static final String ANNOTATION_TYPE_PROPERTY_NAME = "type";
    protected static int MINIMUM_VALID_POSITION = 0;
    private static final int UNDEFINED_PAGE = -1;
    private static final int DB_PAGE_OFFSET = 1;
    private static final long serialVersionUID = -1791986332052257948L;
    protected String typePersistent;
    protected int page = UNDEFINED_PAGE;

    @NonNull
    protected abstract AnnotationType getAnnotationType();

    @JsonProperty(value = "timestamp")
    public long getLastEditTimeStampPersistent() {
        // Always the current time in milliseconds at write, unlike the document's seconds; the
        // value is not kept.
        return DateTime.now().getMillis();
    }

    @JsonIgnore
    public int getPage() {
        return this.page;
    }

    @JsonProperty(value = "page")
    Integer getPagePersistent() {
        // Example: page 0 is written as 1, and the unset page -1 is written as null.
        return (this.page != UNDEFINED_PAGE) ? this.page + DB_PAGE_OFFSET : null;
    }

    @JsonProperty(value = ANNOTATION_TYPE_PROPERTY_NAME)
    String getTypePersistent() {
        // Keeps a type read from JSON, else uses the subclass's own AnnotationType string.
        return (typePersistent == null) ? getAnnotationType().getStringValue() : typePersistent;
    }

    public void setPage(int page) {
        this.page = page;
    }

    void setPagePersistent(Integer persistentPage) {
        // Inverse of getPagePersistent: stored 1 becomes page 0 and null becomes -1.
        this.page = (persistentPage != null) ? persistentPage - DB_PAGE_OFFSET : UNDEFINED_PAGE;
    }

    void setTypePersistent(String typePersistent) {
        this.typePersistent = typePersistent;
    }

    protected float fromDbYtoScreenY(Float pos_y, Float pageHeight) {
        return pageHeight - pos_y * 2;
    }

    protected float fromDbXtoScreenX(float pos_x) {
        return pos_x * 2;
    }

    protected float fromScreenYtoDbY(float y, float pageHeight) {
        return (pageHeight - y) / 2;
    }

    protected float fromScreenXtoDbX(float x) {
        return x / 2;
    }
}
