package com.prirero.android.modules.feed;

import com.prirero.android.models.block.AdjustableSizeBlockInfo;
import com.prirero.android.modules.feed.data.InlineContent;

/**
 * Block info of a feed inline block (a reply shown inside a topic or comment); its data is always
 * embedded under "data".
 */
public class InlineBlockInfo extends AdjustableSizeBlockInfo<InlineContent> {

    private static final long serialVersionUID = -2915470658309346271L;

    /**
     * The narrower return type lets callers get the inline creator without a cast, unlike the base
     * type.
     */
    @Override
    protected InlineBlockCreator getBlockCreatorInner() {
        // Returns a fresh unbound creator; BlockInfo.getNewBlockCreator binds it.
        return new InlineBlockCreator();
    }
}
