/*
 * Maps each block kind to its JSON type string, its normal and elevated layouts, an integer view
 * type, its view holder class and a default elevation flag. fromTypeString and fromViewType look
 * up constants by string or by view type and fall back to UNKNOWN. createBlockViewHolder inflates
 * the chosen layout and builds the holder by reflection. The strings in Constants are the same
 * ones BlockInfo uses to choose its Jackson subclass, so one string selects both the parsed
 * subclass and the constant here.
 */
package com.prirero.android.models.block;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.prirero.android.R;
import com.prirero.android.cardblock.CardBlockCreator;
import com.prirero.android.models.block.common.AttachmentBlockCreator;
import com.prirero.android.models.block.common.HintEditTextBlockCreator;
import com.prirero.android.models.block.common.ListHeaderBlockCreator;
import com.prirero.android.models.block.common.SeparatorBlockCreator;
import com.prirero.android.models.block.common.ToggleBlockCreator;
import com.prirero.android.models.block.common.select.SelectBlockCreator;
import com.prirero.android.modules.feed.CommentBlockCreator;
import com.prirero.android.modules.feed.InlineBlockCreator;
import com.prirero.android.modules.feed.TopicBlockCreator;
import com.prirero.android.modules.meeting.MeetingBlockCreator;

import java.lang.reflect.Constructor;

/**
 * View types run from 1 to 18, with UNKNOWN at 0. fromViewType returns the first match, so the
 * numbers must stay unique for a lookup to reach the intended constant.
 */
public enum BlockType {

    TEXT(Constants.BLOCK_TEXT, R.layout.block_text, R.layout.block_text_elevated, 1, TextBlockCreator.TextBlockViewHolder.class, true),
    IMAGE(Constants.BLOCK_IMAGE, R.layout.block_image, R.layout.block_image_elevated, 2, ImageBlockCreator.ImageBlockViewHolder.class, true),
    BANNER_IMAGE(Constants.BLOCK_BANNER, R.layout.block_banner, R.layout.block_banner, 3, SliderBlockCreator.SliderBlockViewHolder.class, false),
    LIST(Constants.BLOCK_LIST, R.layout.block_list, R.layout.block_list_elevated, 4, ListBlockCreator.ListBlockViewHolder.class, true),
    LIST_ROW(Constants.BLOCK_LIST_ROW, R.layout.block_list_row, R.layout.block_list_row_elevated, 5, ListRowBlockCreator.ListRowBlockViewHolder.class, false),
    SLIDER(Constants.BLOCK_SLIDER, R.layout.block_slider, R.layout.block_slider_elevated, 6, SliderBlockCreator.SliderBlockViewHolder.class, true),

    FEED_TOPIC(Constants.BLOCK_FEED_TOPIC, R.layout.block_feed_topic, R.layout.block_feed_topic_elevated, 7, TopicBlockCreator.FeedTopicViewHolder.class, true),
    FEED_COMMENT(Constants.BLOCK_FEED_COMMENT, R.layout.block_feed_comment, R.layout.block_feed_comment_elevated, 8, CommentBlockCreator.FeedCommentViewHolder.class, true),

    EDIT_TEXT(Constants.BLOCK_COMMON_EDIT_TEXT, R.layout.block_hint_edit_text, R.layout.block_hint_edit_text_elevated, 9, HintEditTextBlockCreator.HintEditTextViewHolder.class, false),

    TOGGLE(Constants.BLOCK_TOGGLE, R.layout.block_toggle, R.layout.block_toggle_elevated, 10, ToggleBlockCreator.ToggleViewHolder.class, false),

    ATTACHMENT(Constants.BLOCK_COMMON_ATTACH_IMAGE_PREVIEW, R.layout.block_attachment, R.layout.block_attachment_elevated, 11, AttachmentBlockCreator.AttachmentViewHolder.class, true),
    /**
     * Uses the same layout for normal and elevated states, as do several constants below.
     */
    FEED_INLINE(Constants.BLOCK_FEED_INLINE, R.layout.block_feed_inline, R.layout.block_feed_inline, 12, InlineBlockCreator.InlineBlockViewHolder.class, false),
    EMPTY_STATE(Constants.BLOCK_EMPTY_STATE, R.layout.block_empty_state, R.layout.block_empty_state, 13, EmptyStateBlockCreator.EmptyStateBLockViewHolder.class, false),

    LIST_HEADER(Constants.BLOCK_LIST_HEADER, R.layout.block_list_header, R.layout.block_list_header, 14, ListHeaderBlockCreator.ListHeaderBlockViewHolder.class, false),

    SEPARATOR(Constants.BLOCK_SEPARATOR, R.layout.block_separator, R.layout.block_separator, 15, SeparatorBlockCreator.SeparatorBlockViewHolder.class, false),

    CARD(Constants.BLOCK_CARD, R.layout.block_card, R.layout.block_card_elevated, 16, CardBlockCreator.CardBlockViewHolder.class, false),
    MEETING(Constants.BLOCK_MEETING, R.layout.block_meeting, R.layout.block_meeting, 17, MeetingBlockCreator.MeetingViewHolder.class, false),
    SELECT(Constants.BLOCK_COMMON_EDIT_SELECT, R.layout.block_select, R.layout.block_select, 18, SelectBlockCreator.SelectBlockViewHolder.class, false),

    /**
     * Fallback for unmatched strings and view types. It renders with the text layout and holder
     * and is not elevated by default.
     */
    UNKNOWN("", R.layout.block_text, R.layout.block_text_elevated, 0, TextBlockCreator.TextBlockViewHolder.class, false);

    public static final int ELEVATION_MAGIC_NUMBER = 1000;
    public static final String ELEVATION_THEME_KEY = "card";
    private final String typeString;
    private final int blockLayout;
    private final int elevatedBlockLayout;
    private final int viewType;
    private final Class<? extends BlockCreator.BlockViewHolder> viewHolderClass;
    /**
     * True for seven constants: TEXT, IMAGE, LIST, SLIDER, FEED_TOPIC, FEED_COMMENT and
     * ATTACHMENT.
     */
    private final boolean defaultElevation;

    BlockType(String typeString, int layout, int elevatedLayout, int viewType, Class<? extends BlockCreator.BlockViewHolder> viewHolderClass, boolean defaultElevation) {
        this.typeString = typeString;
        blockLayout = layout;
        elevatedBlockLayout = elevatedLayout;
        this.viewType = viewType;
        this.viewHolderClass = viewHolderClass;
        this.defaultElevation = defaultElevation;
    }

    public static BlockType fromTypeString(String typeString) {
        for (BlockType blockType : BlockType.values()) {
            // Exact, case-sensitive match; null or unknown strings end at UNKNOWN. For example,
            // "block_feed_reply" gives FEED_INLINE.
            if (blockType.typeString.equals(typeString)) {
                return blockType;
            }
        }

        return UNKNOWN;
    }

    /**
     * For example, view type 16 gives CARD. A number with no constant, such as 99, gives UNKNOWN,
     * as does 0, which is UNKNOWN's own view type.
     */
    public static BlockType fromViewType(int viewType) {
        for (BlockType blockType : BlockType.values()) {
            if (blockType.viewType == viewType) {
                return blockType;
            }
        }

        return UNKNOWN;
    }

    public BlockCreator.BlockViewHolder createBlockViewHolder(ViewGroup parent, boolean elevated) {
        // Inflated with attachToRoot false, so the parent supplies layout params without the view
        // being added to it. The cast sits outside the try, so a layout whose root is not a
        // ViewGroup throws instead of returning null.
        @SuppressLint("InflateParams") ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(elevated ? elevatedBlockLayout : blockLayout, parent, false);
        try {
            // view holders are instantiated through their public (ViewGroup) constructor
            Constructor<? extends BlockCreator.BlockViewHolder> constructor = viewHolderClass.getConstructor(ViewGroup.class);
            return constructor.newInstance(view);
        } catch (Exception e) {
            // Any reflection failure, such as a holder without a public ViewGroup constructor or a
            // constructor that throws, is printed. The method then returns null, so callers get
            // null instead of an exception.
            e.printStackTrace();
        }
        return null;
    }

    public String getTypeString() {
        return typeString;
    }

    public int getViewType() {
        return viewType;
    }

    public boolean isDefaultElevation() {
        return defaultElevation;
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public static class Constants {

        // Block type strings of the data (not the layout type):
        static final String BLOCK_TEXT = "block_text";
        static final String BLOCK_IMAGE = "block_image";
        static final String BLOCK_BANNER = "block_banner";
        static final String BLOCK_LIST = "block_list";
        static final String BLOCK_LIST_ROW = "block_list_row";

        static final String BLOCK_FEED_TOPIC = "block_feed_topic";
        static final String BLOCK_FEED_COMMENT = "block_feed_comment";
        // The inline feed kind is keyed by this reply string in the data.
        static final String BLOCK_FEED_INLINE = "block_feed_reply";

        static final String BLOCK_COMMON_EDIT_TEXT = "block_common_edit_text";
        static final String BLOCK_TOGGLE = "block_toggle";
        static final String BLOCK_COMMON_ATTACH_IMAGE_PREVIEW = "block_common_attach_image_preview";
        static final String BLOCK_EMPTY_STATE = "block_empty_state";

        static final String BLOCK_SLIDER = "block_slider";
        static final String BLOCK_LIST_HEADER = "block_list_header";

        static final String BLOCK_SEPARATOR = "block_separator";

        static final String BLOCK_CARD = "block_card";
        static final String BLOCK_MEETING = "block_meeting";
        static final String BLOCK_COMMON_EDIT_SELECT = "block_common_edit_select";

    }

}
