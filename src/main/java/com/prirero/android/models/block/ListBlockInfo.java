/*
 * Binds a list block's info to ListBlockData as its lazily parsed data type, and creates a fresh
 * ListBlockCreator each time the parent asks for one.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.core.type.TypeReference;

public class ListBlockInfo extends FixedSizeBlockInfo<ListContent> {
    private static final long serialVersionUID = -1276296503298663602L;

    @Override
    public TypeReference<ListBlockData> getLazyDataType() {
        return new TypeReference<ListBlockData>() {
        };
    }

    @Override
    protected ListBlockCreator getBlockCreatorInner() {
        return new ListBlockCreator();
    }
}
