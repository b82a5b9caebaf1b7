/*
 * Text block type: builds views with a new TextBlockCreator and has Jackson read the lazy data as
 * SingleActionBlockData holding TextContent.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.core.type.TypeReference;

public class TextBlockInfo extends FixedSizeBlockInfo<TextContent> {

    private static final long serialVersionUID = 2123122889439440859L;

    @Override
    protected TextBlockCreator getBlockCreatorInner() {
        return new TextBlockCreator();
    }

    @Override
    public TypeReference<SingleActionBlockData<TextContent>> getLazyDataType() {
        // The anonymous subclass keeps the full generic type for Jackson.
        return new TypeReference<SingleActionBlockData<TextContent>>() {
        };
    }
}
