/*
 * Declares the block info for meeting content and returns a new MeetingBlockCreator each time a
 * creator is requested. The creator is cast to the base BlockCreator type with the actions
 * parameter the base class expects, and the unchecked-cast warning is suppressed.
 */
package com.prirero.android.modules.meeting

import com.prirero.android.models.block.AdjustableSizeBlockInfo
import com.prirero.android.models.block.BlockContent
import com.prirero.android.models.block.BlockCreator
import com.prirero.android.models.block.MultipleActionBlockData
import com.prirero.android.modules.meeting.data.MeetingContent

import java.io.Serializable

class MeetingBlockInfo : AdjustableSizeBlockInfo<MeetingContent>(), Serializable {

    @Suppress("UNCHECKED_CAST")
    override fun getBlockCreatorInner(): BlockCreator<MeetingContent, MultipleActionBlockData<BlockContent>.Actions, *> =
            MeetingBlockCreator() as BlockCreator<MeetingContent, MultipleActionBlockData<BlockContent>.Actions, *>

}
