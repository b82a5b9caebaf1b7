/*
 * A fallback inflater that acts as an empty row but logs an error at both inflation and setup,
 * naming the layout id and the nav doc's render type.
 */
package com.prirero.android.ui.inflaters;

import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;

import timber.log.Timber;

/**
 * Default empty row inflater, if row cannot be created this inflater will be used
 *
 */
public class UnknownRowInflater extends EmptyRowInflater {

    @Override
    protected View inflateView(int layoutId, ViewGroup parentView) {
        Timber.e("Unable to inflation the row, layout id: : " + layoutId);
        // Still inflates the layout through the parent, so the caller gets a real view.
        return super.inflateView(layoutId, parentView);
    }

    @Override
    public void setupViews(BaseRowViewHolder holder, BaseRowInfo info) {
        Timber.e("Unable to setup the row for navDoc: " + getNavDoc() + ", Unknown row type" + getNavDoc().getRowRenderType());
        super.setupViews(holder, info);
    }
}
