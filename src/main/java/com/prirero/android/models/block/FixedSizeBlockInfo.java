package com.prirero.android.models.block;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

/**
 * Block whose size is fixed by its layout info and whose data is not embedded: it is always
 * loaded lazily from the block's data source, as the type given by {@link #getLazyDataType()}.
 */
public abstract class FixedSizeBlockInfo<C extends BlockContent> extends BlockInfo<C, List<String>> {

    private static final long serialVersionUID = 4528395001538231126L;

    /**
     * No embedded data: BlockCreator then falls back to the lazily loaded data.
     */
    @Override
    public SingleActionBlockData<C> getEmbeddedBlockData() {
        // Always null, whatever the JSON holds under "data".
        return null;
    }

    @Override
    public abstract TypeReference<? extends SingleActionBlockData<C>> getLazyDataType();
}
