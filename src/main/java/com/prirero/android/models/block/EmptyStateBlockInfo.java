package com.prirero.android.models.block;

/**
 * Block shown when a list has nothing to show: an image and a text, embedded under "data".
 */
public class EmptyStateBlockInfo extends AdjustableSizeBlockInfo<EmptyStateContent> {

    private static final long serialVersionUID = -2871906355003964188L;

    @Override
    protected EmptyStateBlockCreator getBlockCreatorInner() {
        return new EmptyStateBlockCreator();
    }
}
