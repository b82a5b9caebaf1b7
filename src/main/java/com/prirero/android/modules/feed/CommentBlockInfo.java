package com.prirero.android.modules.feed;

import com.prirero.android.models.block.AdjustableSizeBlockInfo;
import com.prirero.android.modules.feed.data.CommentContent;

/**
 * Block info of a feed comment block; its data is always embedded under "data".
 */
public class CommentBlockInfo extends AdjustableSizeBlockInfo<CommentContent> {

    private static final long serialVersionUID = 6752083391254719032L;

    /**
     * The narrower return type lets callers get the comment creator without a cast.
     */
    @Override
    protected CommentBlockCreator getBlockCreatorInner() {
        // Returns a fresh unbound creator; BlockInfo.getNewBlockCreator binds it.
        return new CommentBlockCreator();
    }
}
