/*
 * Produces blank spacer rows. It inflates a bare View and, when the document gives a positive row
 * height, sets that height in density-converted pixels; it does none of the text, image or click
 * setup of the base class.
 */
package com.prirero.android.ui.inflaters;

import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.models.navdoc.RowNavDoc;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;

/**
 * This inflater returns empty views for spacing
 */
public class EmptyRowInflater extends BaseRowInflater {

    @Override
    protected View inflateView(int resourceId, ViewGroup parent) {
        // The resource id is ignored; every spacer is a plain View.
        return new View(getContext());
    }

    @Override
    public void setupViews(BaseRowViewHolder holder, BaseRowInfo rowInfo) {
        int rowHeight = getNavDoc().getRowHeight();

        // A height of zero or less keeps whatever height the layout params already have.
        if (rowHeight > 0) {
            float height = DeviceHelper.fromDensity(rowHeight);

            // Needs layout params on the view, which addView in setupDataViews supplies before
            // setupViews runs.
            holder.itemView.getLayoutParams().height = (int)height;

        }
    }

    @Override
    public RowNavDoc getNavDoc() {
        // Cast is valid only for documents that are RowNavDoc instances.
        return (RowNavDoc)super.getNavDoc();
    }
}
