package com.prirero.android.models.block.common;

import com.prirero.android.models.block.AdjustableSizeBlockInfo;

/**
 * Block info for the Toggle block; its data is embedded under "data".
 */
public class ToggleBlockInfo extends AdjustableSizeBlockInfo<ToggleContent> {

    private static final long serialVersionUID = 1090394433859388028L;

    @Override
    protected ToggleBlockCreator getBlockCreatorInner() {
        return new ToggleBlockCreator();
    }
}
