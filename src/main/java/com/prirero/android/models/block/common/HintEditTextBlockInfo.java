package com.prirero.android.models.block.common;

import com.prirero.android.models.block.AdjustableSizeBlockInfo;

/**
 * Block info for the HintEditText block; its data is embedded under "data".
 */
public class HintEditTextBlockInfo extends AdjustableSizeBlockInfo<HintEditTextContent> {

    private static final long serialVersionUID = -1311485921102375551L;

    @Override
    protected HintEditTextBlockCreator getBlockCreatorInner() {
        return new HintEditTextBlockCreator();
    }
}
