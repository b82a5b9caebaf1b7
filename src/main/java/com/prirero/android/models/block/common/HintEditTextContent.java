/*
 * Carries the text and hint of an editable text block, written by Jackson from the "text" and
 * "hint" keys. Two instances are equal when the parent's fields match and both strings match,
 * where two nulls count as equal; hashCode mixes the same values.
 */
package com.prirero.android.models.block.common;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.prirero.android.models.block.BlockContent;

public class HintEditTextContent extends BlockContent {
    private static final long serialVersionUID = 2073500517187355723L;

    private String mText;
    private String mHint;

    @Override public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Exact class match, so subclasses never compare equal to this type.
        if (o == null || o.getClass() != HintEditTextContent.class) {
            return false;
        }

        if (!super.equals(o)) {
            return false;
        }

        HintEditTextContent that = (HintEditTextContent) o;

        return Objects.equal(mText, that.mText) &&
                Objects.equal(mHint, that.mHint);
    }

    @Override public int hashCode() {
        return Objects.hashCode(super.hashCode(), mText, mHint);
    }

    public String getText() {
        return mText;
    }

    public String getHint() {
        return mHint;
    }

    @JsonProperty("hint")
    public void setHint(String hint) {
        mHint = hint;
    }

    @JsonProperty("text")
    public void setText(String text) {
        mText = text;
    }
}
