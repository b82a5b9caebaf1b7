/*
 * Describes one block as read from JSON. Jackson uses the block_type property to choose the
 * concrete subclass and also passes that string to setBlockTypePersistent, which stores it as a
 * BlockType. Each subclass supplies its creator, its embedded data and the type used to parse its
 * lazily loaded data, and getNewBlockCreator joins a fresh creator to this info. The id is either
 * read from JSON or derived from the block's properties on first request and then kept; equals,
 * hashCode and getSourceLoader all depend on it. The nested UiInfo turns layout strings into
 * Height and Width values, with defaults for strings it does not know.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.prirero.android.cardblock.data.CardBlockInfo;
import com.prirero.android.models.DataSource;
import com.prirero.android.models.block.common.AttachmentBlockInfo;
import com.prirero.android.models.block.common.HintEditTextBlockInfo;
import com.prirero.android.models.block.common.ListHeaderBlockInfo;
import com.prirero.android.models.block.common.SeparatorBlockInfo;
import com.prirero.android.models.block.common.ToggleBlockInfo;
import com.prirero.android.models.block.common.select.data.SelectBlockInfo;
import com.prirero.android.models.ds.SourceLoader;
import com.prirero.android.modules.feed.CommentBlockInfo;
import com.prirero.android.modules.feed.InlineBlockInfo;
import com.prirero.android.modules.feed.TopicBlockInfo;
import com.prirero.android.modules.meeting.MeetingBlockInfo;

import java.io.Serializable;
import java.util.Map;

/**
 * Persistent model that holds information how to create a block. Childs must be responsible for creation new block.
 *
 * @param <C> the wrapped block content type
 * @param <A> the action data type
 */
@JsonSubTypes({
        // Each entry ties a type string from BlockType.Constants to the subclass Jackson builds. A
        // missing or unlisted block_type falls back to TextBlockInfo through defaultImpl.
        @JsonSubTypes.Type(value = TextBlockInfo.class, name = BlockType.Constants.BLOCK_TEXT),
        @JsonSubTypes.Type(value = ImageBlockInfo.class, name = BlockType.Constants.BLOCK_IMAGE),
        @JsonSubTypes.Type(value = BannerBlockInfo.class, name = BlockType.Constants.BLOCK_BANNER),
        @JsonSubTypes.Type(value = ListBlockInfo.class, name = BlockType.Constants.BLOCK_LIST),
        @JsonSubTypes.Type(value = ListRowBlockInfo.class, name = BlockType.Constants.BLOCK_LIST_ROW),
        @JsonSubTypes.Type(value = TopicBlockInfo.class, name = BlockType.Constants.BLOCK_FEED_TOPIC),
        @JsonSubTypes.Type(value = CommentBlockInfo.class, name = BlockType.Constants.BLOCK_FEED_COMMENT),
        @JsonSubTypes.Type(value = InlineBlockInfo.class, name = BlockType.Constants.BLOCK_FEED_INLINE),
        @JsonSubTypes.Type(value = HintEditTextBlockInfo.class, name = BlockType.Constants.BLOCK_COMMON_EDIT_TEXT),
        @JsonSubTypes.Type(value = ToggleBlockInfo.class, name = BlockType.Constants.BLOCK_TOGGLE),
        @JsonSubTypes.Type(value = ListHeaderBlockInfo.class, name = BlockType.Constants.BLOCK_LIST_HEADER),
        @JsonSubTypes.Type(value = SeparatorBlockInfo.class, name = BlockType.Constants.BLOCK_SEPARATOR),
        @JsonSubTypes.Type(value = AttachmentBlockInfo.class, name = BlockType.Constants.BLOCK_COMMON_ATTACH_IMAGE_PREVIEW),
        @JsonSubTypes.Type(value = EmptyStateBlockInfo.class, name = BlockType.Constants.BLOCK_EMPTY_STATE),
        @JsonSubTypes.Type(value = SliderBlockInfo.class, name = BlockType.Constants.BLOCK_SLIDER),
        @JsonSubTypes.Type(value = CardBlockInfo.class, name = BlockType.Constants.BLOCK_CARD),
        @JsonSubTypes.Type(value = MeetingBlockInfo.class, name = BlockType.Constants.BLOCK_MEETING),
        @JsonSubTypes.Type(value = SelectBlockInfo.class, name = BlockType.Constants.BLOCK_COMMON_EDIT_SELECT)
})
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = BlockInfo.BLOCK_TYPE_PROPERTY_NAME,
        defaultImpl = TextBlockInfo.class,
        visible = true
)
@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.NONE,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE
)
public abstract class BlockInfo<C extends BlockContent, A> implements Serializable {

    private static final long serialVersionUID = -7494836538367480332L;
    protected static final String TAG = BlockInfo.class.getSimpleName();

    // Shared by the type-info setup and setBlockTypePersistent, so subclass selection and the
    // stored BlockType read the same key.
    static final String BLOCK_TYPE_PROPERTY_NAME = "block_type";

    // Fields and getters are not picked up automatically here, so values enter JSON only through
    // annotated members. This one is filled only by setBlockTypePersistent, and there is no public
    // setter.
    private BlockType blockType;
    private UiInfo uiInfo;

    // Optional key of the block's input
    private String blockInputKey;

    // Nullable, used for fetching more data later
    @SuppressWarnings("unused")
    @JsonProperty("next_page")
    private Map<String, Object> nextPage;

    // Nullable, triggers to force a reload of this block
    @SuppressWarnings("unused")
    @JsonProperty("reload_on")
    private Map<String, Object> reloadOn;

    // Read from the "id" property, or generated and cached by getId when absent.
    private String id;
    // Nullable and bound to "ds". It feeds the generated id but is not compared by equals.
    private DataSource dataSource;

    @Override
    public boolean equals(Object o) {
        // Compares id, embedded data, block type and layout. The data source, input key and paging
        // maps are ignored. Because getId is called, an info without a stored id gets one
        // generated here as a side effect.
        return this == o
               || o instanceof BlockInfo
                  && Objects.equal(getId(), ((BlockInfo) o).getId())
                  && Objects.equal(getEmbeddedBlockData(), ((BlockInfo) o).getEmbeddedBlockData())
                  && Objects.equal(blockType, ((BlockInfo) o).blockType)
                  && Objects.equal(uiInfo, ((BlockInfo) o).uiInfo);
    }

    public String getBlockInputKey() {
        return blockInputKey;
    }

    // Kept out of JSON; the type arrives only as a string through setBlockTypePersistent.
    @JsonIgnore
    public BlockType getBlockType() {
        return blockType;
    }

    /**
     * The data source from which the block resolves. Nullable.
     */
    public DataSource getDataSource() {
        return dataSource;
    }

    public String getId() {
        // The derived id is computed once and stored. Later changes to the type, layout, data
        // source or embedded data do not alter it. Only setId replaces it, and setting null lets
        // the next call derive it again.
        if (id == null) {
            // if no id is given we use the hashcode of the block's properties
            id = String.valueOf(Objects.hashCode(blockType, getUiInfo(), dataSource, getEmbeddedBlockData()));
        }
        return id;
    }

    /**
     * Creates a new block creator instance from the actual block info. If you already have a block
     * creator instance, you should call {@link BlockCreator#withUpdatedBlockInfo(BlockInfo)} on it.
     */
    public BlockCreator<C, A, ?> getNewBlockCreator() {
        return getBlockCreatorInner().initInfo(this);
    }

    /**
     * @return Nullable parameters for fetching more information for this block
     */
    public Map<String, Object> getNextPage() {
        return nextPage;
    }

    /**
     * Information for when this block should be reloaded.
     *
     * @return Nullable reload triggers for this block.
     */
    public Map<String, Object> getReloadOn() {
        return reloadOn;
    }

    public SourceLoader getSourceLoader() {
        // Passes the nullable data source together with this block's id, which is generated at
        // this point if none was set.
        return SourceLoader.forDataSource(getDataSource(), getId());
    }

    public UiInfo getUiInfo() {
        return uiInfo;
    }

    @Override
    public int hashCode() {
        // Uses the same four values as equals, so equal infos hash alike. The id part is the
        // cached value from getId.
        return Objects.hashCode(getId(), getEmbeddedBlockData(), blockType, uiInfo);
    }

    @JsonProperty("input_key")
    public void setBlockInputKey(String blockInputKey) {
        this.blockInputKey = blockInputKey;
    }

    @JsonProperty(BLOCK_TYPE_PROPERTY_NAME)
    void setBlockTypePersistent(String blockTypeString) {
        // Null or unrecognised strings become BlockType.UNKNOWN instead of failing. The subclass
        // has already been chosen by the type mapping at that point.
        this.blockType = BlockType.fromTypeString(blockTypeString);
    }

    @JsonProperty("ds")
    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @JsonProperty("id")
    void setId(String id) {
        // An id read from JSON replaces any generated one.
        this.id = id;
    }

    @JsonProperty("layout")
    void setUiInfo(UiInfo uiInfo) {
        this.uiInfo = uiInfo;
    }

    @Override
    public String toString() {
        // Prints the raw id field, so it shows null when no id was set and getId has not run. The
        // data source, input key and reload triggers are left out.
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("blockType", blockType)
                .add("uiInfo", uiInfo)
                .add("nextPage", nextPage)
                .toString();
    }

    // Subclasses return a creator for their block kind, and getNewBlockCreator then hands this
    // info to it through initInfo.
    protected abstract BlockCreator<C, A, ?> getBlockCreatorInner();

    /**
     * @return embedded data for block.
     */
    public abstract BlockData<C, A> getEmbeddedBlockData();

    // For example, ImageBlockInfo returns a reference to SingleActionBlockData of ImageContent.
    public abstract TypeReference<? extends BlockData<C, A>> getLazyDataType();

    // Layout hints bound to the "layout" object: height, width and whether the following block
    // must sit below this one.
    @JsonAutoDetect(
            fieldVisibility = JsonAutoDetect.Visibility.NONE,
            getterVisibility = JsonAutoDetect.Visibility.NONE,
            isGetterVisibility = JsonAutoDetect.Visibility.NONE
    )
    public static class UiInfo implements Serializable {
        private static final long serialVersionUID = 8300585176718348173L;

        /**
         * Stays null when the "height" key is absent, because the converting setter is then never
         * called.
         */
        @SuppressWarnings("unused") Height height;

        /**
         * Stays null when the "width" key is absent, for the same reason as height.
         */
        @SuppressWarnings("unused") Width width;

        // whether next block needs to be below this block
        @SuppressWarnings("unused") boolean nextBlockBelowRequired;

        @Override
        public boolean equals(Object o) {
            // All three fields take part, matching hashCode.
            return this == o
                   || o instanceof UiInfo
                      && Objects.equal(height, ((UiInfo) o).height)
                      && Objects.equal(width, ((UiInfo) o).width)
                      && Objects.equal(nextBlockBelowRequired, ((UiInfo) o).nextBlockBelowRequired);
        }

        public Height getHeight() {
            return height;
        }

        public Width getWidth() {
            return width;
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(height, width, nextBlockBelowRequired);
        }

        public boolean isNextBlockBelowRequired() {
            return nextBlockBelowRequired;
        }

        public void setHeight(Height height) {
            this.height = height;
        }

        @JsonProperty("height")
        void setHeightPersistent(String height) {
            // For example, "double" gives DOUBLE with multiplier 2, and an unrecognised value or
            // null gives SINGLE.
            this.height = Height.fromHeightString(height);
        }

        @JsonProperty("group_with_next")
        void setNextBlockBelowRequired(boolean nextBlockBelowRequired) {
            this.nextBlockBelowRequired = nextBlockBelowRequired;
        }

        public void setWidth(Width width) {
            this.width = width;
        }

        @JsonProperty("width")
        void setWidthPersistent(String width) {
            // "half" gives HALF, and any other value, null included, gives FULL.
            this.width = Width.fromWidthString(width);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("height", height)
                    .add("width", width)
                    .add("nextBlockBelowRequired", nextBlockBelowRequired)
                    .toString();
        }

        public enum Height {
            /**
             * BANNER shares SINGLE's multiplier of 1, so the two differ only in name and string.
             */
            SINGLE("single", 1), DOUBLE("double", 2), TRIPLE("triple", 3), BANNER("banner", 1);

            private final String heightString;
            private final int heightMultiplier;

            Height(String heightString, int heightMultiplier) {
                this.heightString = heightString;
                this.heightMultiplier = heightMultiplier;
            }

            public static Height fromHeightString(String height) {
                // Linear search. Each constant's string is non-null, so a null argument matches
                // nothing and falls through to SINGLE.
                for (Height h : Height.values()) {
                    if (h.heightString.equals(height)) {
                        return h;
                    }
                }
                return SINGLE;
            }

            /**
             * For example, 3 for TRIPLE and 1 for both SINGLE and BANNER.
             */
            public int getHeightMultiplier() {
                return heightMultiplier;
            }
        }

        public enum Width {
            HALF("half"), FULL("full");

            private final String widthString;

            Width(String widthString) {
                this.widthString = widthString;
            }

            public static Width fromWidthString(String width) {
                // Same lookup as for height, but the fallback is FULL.
                for (Width h : Width.values()) {
                    if (h.widthString.equals(width)) {
                        return h;
                    }
                }
                return FULL;
            }
        }
    }
}
