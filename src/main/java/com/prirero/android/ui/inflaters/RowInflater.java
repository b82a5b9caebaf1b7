/*
 * Fixes the base inflater's generic types to the plain holder and row info, adding nothing else.
 */
package com.prirero.android.ui.inflaters;

import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;

public class RowInflater extends BaseRowInflater<BaseRowInflater.BaseRowViewHolder, BaseRowInfo> {

    protected static final String TAG = "RowInflater";
}
