package com.prirero.android.models.block;

import com.fasterxml.jackson.core.type.TypeReference;

/**
 * A banner is a slider of nested blocks that may take the banner height; its lazy data is read as
 * SliderBlockData like a slider's.
 */
public class BannerBlockInfo extends FixedSizeBlockInfo<SliderContent> {

    private static final long serialVersionUID = 5086094711873524376L;

    @Override
    protected BannerBlockCreator getBlockCreatorInner() {
        return new BannerBlockCreator();
    }

    @Override
    public TypeReference<SliderBlockData> getLazyDataType() {
        // The anonymous subclass keeps SliderBlockData in its type at runtime, which Jackson needs
        // to pick the class.
        return new TypeReference<SliderBlockData>() {
        };
    }
}
