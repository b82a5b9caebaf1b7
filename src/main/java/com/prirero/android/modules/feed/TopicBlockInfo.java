package com.prirero.android.modules.feed;

import com.prirero.android.models.block.AdjustableSizeBlockInfo;
import com.prirero.android.modules.feed.data.TopicContent;

/**
 * Block info of a feed topic block; its data is always embedded under "data".
 */
public class TopicBlockInfo extends AdjustableSizeBlockInfo<TopicContent> {

    private static final long serialVersionUID = -4137690253641853117L;

    /**
     * The narrower return type lets callers get the topic creator without a cast.
     */
    @Override
    protected TopicBlockCreator getBlockCreatorInner() {
        // Returns a fresh unbound creator; BlockInfo.getNewBlockCreator binds it.
        return new TopicBlockCreator();
    }
}
