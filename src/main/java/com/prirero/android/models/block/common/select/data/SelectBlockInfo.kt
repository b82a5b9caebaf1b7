/*
 * Describes the select block as full width and single height, holding SelectContent, and builds a
 * new SelectBlockCreator on each call to render it.
 */
package com.prirero.android.models.block.common.select.data

import com.prirero.android.models.block.AdjustableSizeBlockInfo
import com.prirero.android.models.block.BlockInfo
import com.prirero.android.models.block.common.select.SelectBlockCreator

class SelectBlockInfo : AdjustableSizeBlockInfo<SelectContent>() {

    override fun getUiInfo(): BlockInfo.UiInfo {
        return BlockInfo.UiInfo().apply {
            width = BlockInfo.UiInfo.Width.FULL
            height = BlockInfo.UiInfo.Height.SINGLE
        }
    }

    override fun getBlockCreatorInner(): SelectBlockCreator = SelectBlockCreator()
}
