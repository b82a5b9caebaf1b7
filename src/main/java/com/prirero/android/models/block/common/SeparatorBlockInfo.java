package com.prirero.android.models.block.common;

import com.prirero.android.models.block.AdjustableSizeBlockInfo;
import com.prirero.android.models.block.BlockContent;

/**
 * Block info for the Separator block; its data is embedded under "data".
 */
public class SeparatorBlockInfo extends AdjustableSizeBlockInfo<BlockContent> {

    private static final long serialVersionUID = 1687829056682356134L;

    @Override
    protected SeparatorBlockCreator getBlockCreatorInner() {
        return new SeparatorBlockCreator();
    }
}
