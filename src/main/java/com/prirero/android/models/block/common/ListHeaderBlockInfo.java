package com.prirero.android.models.block.common;

import com.prirero.android.models.block.AdjustableSizeBlockInfo;

/**
 * Block info for the ListHeader block; its data is embedded under "data".
 */
public class ListHeaderBlockInfo extends AdjustableSizeBlockInfo<ListHeaderContent> {

    private static final long serialVersionUID = 2153055422979917923L;

    @Override
    protected ListHeaderBlockCreator getBlockCreatorInner() {
        return new ListHeaderBlockCreator();
    }
}
