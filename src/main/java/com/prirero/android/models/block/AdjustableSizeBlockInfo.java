/*
 * Describes a block whose data always arrives embedded in the JSON "data" field as multiple-action
 * block data. getEmbeddedBlockData returns that field, and asking for a lazy data type throws
 * instead.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;

public abstract class AdjustableSizeBlockInfo<C extends BlockContent> extends BlockInfo<C, MultipleActionBlockData.Actions> {

    private static final long serialVersionUID = 6466668224286735960L;

    @Override
    public final TypeReference<? extends MultipleActionBlockData<C>> getLazyDataType() {
        // BlockCreator asks for the lazy type only when getEmbeddedBlockData returns null, so this
        // runs only when the "data" field was absent.
        throw new UnsupportedOperationException("BlockCreator.loadLazyBlockData() must use embeddedBlockData directly!");
    }

    @JsonProperty("data")
    private MultipleActionBlockData<C> embeddedBlockData;

    @Override
    public MultipleActionBlockData<C> getEmbeddedBlockData() {
        return embeddedBlockData;
    }
}
