/*
 * Note record that Jackson maps to and from JSON: plain text goes out as body, and structured
 * content as rich_text_body, a list of text and image elements chosen by their type field. Owner,
 * type and both timestamps have getters that fill in a value when the field is unset, so a fresh
 * note can be written without setting them. The filled value is only returned and never stored in
 * the field. The nested element classes carry the per-element data and share the Type enum that
 * names them in JSON.
 */
package com.prirero.android.notes.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.base.Objects;
import com.google.common.base.MoreObjects;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDocument;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;

public class NoteDocument extends PrireRoDocument {

    private static final long serialVersionUID = 809690689462935876L;

    private static final String NOTE_FP_TYPE = "note";

    protected String fpType;
    protected String fpOwner;
    protected String parentDocId;
    protected String content;
    protected Long timestamp;
    protected Long timestampEdited;
    @JsonProperty("rich_text_body")
    private List<NoteElement> noteElements;

    @JsonProperty("body")
    public String getContent() {
        return content;
    }

    /**
     * With no owner set, the id of the active event's activated person is sent, which needs an
     * active event with an activated person when the note is serialized.
     */
    @JsonProperty(value = "fp_owner")
    String getFpOwnerPersistent() {
        if(fpOwner == null)
            return PrireRoApplication.getInstance().getActiveEvent().getActivatedPerson().getId();
        return fpOwner;
    }

    @JsonProperty(value = "fp_type")
    String getFpTypePersistent() {
        if (fpType == null)
            return NOTE_FP_TYPE;
        return fpType;
    }

    public List<NoteElement> getNoteElements() {
        return noteElements;
    }

    @JsonProperty("parent_doc_id")
    public String getParentDocId() {
        return parentDocId;
    }

    /**
     * Each call with no stored value returns the current time, so two serializations of the same
     * unsaved note give different values. timestamp and timestamp_edited are taken separately and
     * can differ by a few milliseconds.
     */
    @JsonProperty("timestamp_edited")
    Long getTimestampEdited() {
        if (timestampEdited != null)
            return timestampEdited;
        return DateTime.now().getMillis();
    }

    @JsonProperty(value = "timestamp")
    Long getTimestampPersistent() {
        if (timestamp != null)
            return timestamp;
        return DateTime.now().getMillis();
    }

    public void setContent(String content) {
        this.content = content;
    }

    void setDocumentOwnerPersistent(String documentOwner) {
        this.fpOwner = documentOwner;
    }

    void setFpTypePersistent(String fpType) {
        this.fpType = fpType;
    }

    public void setNoteElements(List<NoteElement> noteElements) {
        this.noteElements = noteElements;
    }

    public void setParentDocId(String parentDocId) {
        this.parentDocId = parentDocId;
    }

    public void setTimestampEdited(Long timestampEdited) {
        this.timestampEdited = timestampEdited;
    }

    public void setTimestampPersistent(Long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Leaves out the owner, type and note elements; timestamps are the raw fields, so they show
     * null where the JSON getters would fill in the current time.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("_id", id)
                .add("timestamp", timestamp)
                .add("timestamp_edited", timestampEdited)
                .add("parentDocId", parentDocId)
                .add("content", content)
                .toString();
    }

    /**
     * On reading, the type property picks TextNoteElement for text and ImageNoteElement for image;
     * visible = true also hands that value to the type field, which otherwise would be consumed by
     * the subtype lookup.
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type", visible = true)
    @JsonSubTypes({@JsonSubTypes.Type(name = "text", value = TextNoteElement.class), @JsonSubTypes.Type(name = "image", value =
            ImageNoteElement.class)})
    public static abstract class NoteElement implements Serializable {
        @JsonProperty("type")
        private Type type;

        public Type getType() {
            return type;
        }

        public void setType(Type type) {
            this.type = type;
        }

        private static final long serialVersionUID = -2430624648327160822L;

        public enum Type {
            TEXT("text"), IMAGE("image");

            private String value;

            Type(String value) {
                this.value = value;
            }

            /**
             * Annotated as the JSON value, so TEXT is written as text and IMAGE as image, matching
             * the subtype names above.
             */
            @Override
            @JsonValue()
            public String toString() {
                return this.value;
            }
        }
    }

    public static class TextNoteElement extends NoteElement {

        @JsonProperty("text")
        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        private static final long serialVersionUID = -1724605849334832075L;
    }

    public static class ImageNoteElement extends NoteElement {
        @JsonProperty("image_data")
        private HashMap<String, Object> imageData;
        @JsonProperty("url")
        private String url;
        /**
         * Primitive long, so an element read without a timestamp holds 0 rather than null.
         */
        @JsonProperty("timestamp")
        private long timestamp;

        public HashMap<String, Object> getImageData() {
            return imageData;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getUrl() {
            return url;
        }

        public void setImageData(HashMap<String, Object> imageData) {
            this.imageData = imageData;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        private static final long serialVersionUID = -863052782545920317L;
    }
}
