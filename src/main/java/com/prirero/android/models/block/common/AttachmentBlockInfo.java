package com.prirero.android.models.block.common;

import com.prirero.android.models.block.AdjustableSizeBlockInfo;

/**
 * Block info for the Attachment block; its data is embedded under "data".
 */
public class AttachmentBlockInfo extends AdjustableSizeBlockInfo<AttachmentContent> {

    private static final long serialVersionUID = 3710346066607825983L;

    @Override
    protected AttachmentBlockCreator getBlockCreatorInner() {
        return new AttachmentBlockCreator();
    }
}
