package com.prirero.android.cardblock.data;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.cardblock.CardBlockCreator;
import com.prirero.android.models.block.AdjustableSizeBlockInfo;

/**
 * The 'Card' block is a block that contains other elements, colored based on the Card settings.
 */
public class CardBlockInfo extends AdjustableSizeBlockInfo<CardBlockContent> {

    private static final long serialVersionUID = -8726614685246506688L;

    @JsonProperty("data")
    private CardBlockData embeddedBlockData;

    public CardBlockInfo() {
        //empty constructor
    }

    @Override
    public CardBlockData getEmbeddedBlockData() {
        return embeddedBlockData;
    }

    @Override
    protected CardBlockCreator getBlockCreatorInner() {
        return new CardBlockCreator();
    }
}
