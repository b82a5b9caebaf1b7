/*
 * Info for one list row: its lazy data is a single-action data holder of row content, and each
 * request gets a new ListRowBlockCreator.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.Serializable;

public class ListRowBlockInfo extends FixedSizeBlockInfo<ListRowBlockContent> implements Serializable {
    private static final long serialVersionUID = 3772608673410311392L;

    @Override
    public TypeReference<SingleActionBlockData<ListRowBlockContent>> getLazyDataType() {
        return new TypeReference<SingleActionBlockData<ListRowBlockContent>>() {
        };
    }

    @Override
    public UiInfo getUiInfo() {
        UiInfo uiInfo = super.getUiInfo();
        // Never returns null. A missing UI info is replaced by a fresh default instance that is
        // not stored, so each call without one gets a new object.
        if (uiInfo == null) return new UiInfo();
        else return uiInfo;
    }

    @Override
    protected ListRowBlockCreator getBlockCreatorInner() {
        return new ListRowBlockCreator();
    }
}
