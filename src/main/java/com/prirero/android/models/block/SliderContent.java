package com.prirero.android.models.block;

/**
 * Slider content: only the base title. The pages themselves are nested blocks loaded from the
 * slider's data source.
 */
public class SliderContent extends BlockContent {
    /**
     * Adds no fields, so equals and hashCode are BlockContent's.
     */
    private static final long serialVersionUID = -4939021845146380871L;
}
