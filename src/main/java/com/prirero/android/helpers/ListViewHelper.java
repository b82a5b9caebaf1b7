/*
 * Fixes a ListView's layout height to the measured height of every adapter row plus the dividers
 * between them. Rows come from the adapter one by one, are measured against the list's current
 * width, and the sum is written into the list's params. Any exception, such as a null adapter
 * failing the precondition, is logged at verbose level instead of being thrown.
 */
package com.prirero.android.helpers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.common.base.Preconditions;
import com.prirero.android.utils.PrireRoLog;

public final class ListViewHelper {

    private static final String TAG = "ListViewHelper";

    private ListViewHelper() {
    }

    /**
     * Sets the ListView height explicitly to the summed height of all its items and dividers.
     */
    public static void setHeightBasedOnChildren(ListView listView) {
        try {
	        ListAdapter listAdapter = listView.getAdapter();
	        Preconditions.checkNotNull(listAdapter);
	        int listViewWidth = listView.getWidth();
	        // AT_MOST lets each row be as narrow as it wants but no wider than the list; a list
	        // not yet laid out has width 0, so rows are measured at most 0 wide.
	        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(listViewWidth, View.MeasureSpec.AT_MOST);
	        // UNSPECIFIED is mode 0, so this value is a valid spec with size 0 and lets each row
	        // take its full natural height.
	        final int heightMeasureSpec = View.MeasureSpec.UNSPECIFIED;
	        int height = 0;
	        for (int i = 0; i < listAdapter.getCount(); i++) {
		        View item = listAdapter.getView(i, null, listView);
		        item.measure(widthMeasureSpec, heightMeasureSpec);
		        height += item.getMeasuredHeight();
	        }
	        // Three rows of 50px with a 2px divider give 150 + 2 × 2 = 154px, since n rows have n
	        // − 1 dividers.
	        height += listView.getDividerHeight() * (listAdapter.getCount() - 1);
	        ViewGroup.LayoutParams params = listView.getLayoutParams();
	        if (params == null) {
		        // A list without params gets new ones that fill the parent's width.
		        params = new ViewGroup.LayoutParams(
				        ViewGroup.LayoutParams.MATCH_PARENT, // width
				        height // height
		        );
	        } else {
		        params.height = height;
	        }
	        listView.setLayoutParams(params);
	        listView.requestLayout();
        } catch (Exception e) {
            PrireRoLog.v(TAG, "Setting height failed", e);
        }
    }
}
