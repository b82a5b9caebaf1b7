/*
 * Serializable base for a block's payload, mapped from JSON by Jackson. With field and getter
 * auto-detection turned off, only the "content" and "theme" fields are bound, and subclasses
 * supply the actions.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Objects;

import com.google.common.base.MoreObjects;
import java.io.Serializable;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public abstract class BlockData<C extends BlockContent, A> implements Serializable {

    private static final long serialVersionUID = 5324531624950081221L;
    @JsonProperty("content")
    protected C content;
    @JsonProperty("theme")
    JsonNode blockTheme;

    public abstract A getActions();

    @Override
    public boolean equals(Object obj) {
        // Only content is compared, and the instanceof check lets two different subclasses with
        // equal content count as equal, whatever their theme or actions.
        if (!(obj instanceof BlockData)) return false;
        BlockData that = (BlockData) obj;

        return
                Objects.equal(this.getContent(), that.getContent());
    }

    public JsonNode getBlockTheme() {
        return blockTheme;
    }

    public C getContent() {
        return content;
    }

    @Override
    public int hashCode() {
        // Hashes content alone, to match equals.
        return Objects.hashCode(content);
    }

    /**
     * Package-private, so only code in this package can replace the content after deserialization.
     */
    void setContent(C content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("content", content).add("actions", getActions()).add("blockTheme", blockTheme).toString();
    }
}
