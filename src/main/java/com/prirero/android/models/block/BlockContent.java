package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.Serializable;

/**
 * Content shared by every block: its title text, bound from the JSON key "title". Blocks with no
 * content of their own (separators) use this class as it is; the others extend it and chain
 * equals and hashCode to it.
 */
public class BlockContent implements Serializable {
    private static final long serialVersionUID = -3318622046358735377L;

    private String titleText;

    public String getTitleText() {
        return titleText;
    }

    /**
     * The setter carries the binding, so the JSON key "title" fills titleText.
     */
    @JsonProperty("title")
    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses instanceof, so an instance of any subclass with the same title also matches here.
        if (!(o instanceof BlockContent)) {
            return false;
        }
        return Objects.equal(titleText, ((BlockContent) o).titleText);
    }

    @Override
    public int hashCode() {
        // Kept in line with equals: only the title counts.
        return Objects.hashCode(titleText);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("titleText", titleText).toString();
    }
}
