/*
 * Slider block type: each call returns a new SliderBlockCreator to build views, and Jackson is
 * told to read the lazy data as SliderBlockData.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.core.type.TypeReference;

public class SliderBlockInfo extends FixedSizeBlockInfo<SliderContent> {

    private static final long serialVersionUID = -1276296503298663602L;

    @Override
    protected SliderBlockCreator getBlockCreatorInner() {
        return new SliderBlockCreator();
    }

    @Override
    public TypeReference<SliderBlockData> getLazyDataType() {
        // The anonymous subclass keeps the generic type at runtime, so Jackson can use it.
        return new TypeReference<SliderBlockData>() {
        };
    }
}
