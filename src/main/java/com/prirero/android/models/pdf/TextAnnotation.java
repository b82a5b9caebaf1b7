/*
 * Models a note pinned at one point on a page, with contents, an icon name and an Android icon
 * colour. Its position is held only in stored coordinates under pos_x and pos_y, and the screen
 * getters and setters convert through PdfAnnotation's helpers. So screen x 100 is stored as 50 and
 * read back as 100, while y also needs the page height in both directions.
 */
package com.prirero.android.models.pdf;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;

import com.google.common.base.MoreObjects;
public class TextAnnotation extends PdfAnnotation {
    private static final long serialVersionUID = 7347822191440624523L;

    protected Float xPersistent;
    protected Float yPersistent;

    /**
     * Starts empty, so a note without text writes an empty string for contents.
     */
    protected String content = "";

    private String iconName;

    // default icon colour
    private int androidIconColour = 0xfffced8c;

    @JsonProperty(value = "androidIconColour")
    public int getAndroidIconColour() {
        return androidIconColour;
    }

    @NonNull
    @Override
    protected AnnotationType getAnnotationType() {
        return AnnotationType.TEXT;
    }

    @JsonProperty(value = "contents")
    public String getContent() {
        return content;
    }

    @JsonProperty(value = "iconName")
    public String getIconName() {
        return iconName;
    }

    @JsonIgnore
    public Float getX() {
        // xPersistent must already be set, because the Float is unboxed for the conversion.
        return fromDbXtoScreenX(xPersistent);
    }

    @JsonProperty(value = "pos_x")
    public Float getXPersistent() {
        return xPersistent;
    }

    public Float getY(Float pageHeight) {
        return fromDbYtoScreenY(yPersistent, pageHeight);
    }

    @JsonProperty(value = "pos_y")
    public Float getYPersistent() {
        return yPersistent;
    }

    public void setAndroidIconColour(int androidIconColour) {
        this.androidIconColour = androidIconColour;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public void setX(float x) {
        this.xPersistent = fromScreenXtoDbX(x);
    }

    public void setXPersistent(Float pos_x) {
        // A null pos_x is stored as MINIMUM_VALID_POSITION, declared as 0, so the screen getters
        // have a value to convert.
        xPersistent = (pos_x != null) ? pos_x : MINIMUM_VALID_POSITION;
    }

    public void setY(float y, float pageHeight) {
        // Example: screen y 760 on an 800-high page is stored as 20.
        this.yPersistent = fromScreenYtoDbY(y, pageHeight);
    }

    public void setYPersistent(Float pos_y) {
        yPersistent = (pos_y != null) ? pos_y : MINIMUM_VALID_POSITION;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("page", page)
                .add("xPersistent", xPersistent)
                .add("yPersistent", yPersistent)
                .add("content", content)
                .toString();
    }

}
