/*
 * Section header rows: the plain row, made non-clickable.
 */
package com.prirero.android.ui.inflaters;

import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;

public class SpotmanSectionHeaderRowInflater extends RowInflater {


    @Override
    public void setupViews(BaseRowInflater.BaseRowViewHolder holder, BaseRowInfo rowInfo) {
        super.setupViews(holder, rowInfo);
        // Set after the base setup, so header rows are not clickable.
        holder.itemView.setClickable(false);
    }
}
