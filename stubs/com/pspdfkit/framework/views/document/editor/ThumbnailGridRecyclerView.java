// Stand-in for the PDF SDK's ThumbnailGridRecyclerView, which is not served: only the members the tree calls.
package com.pspdfkit.framework.views.document.editor;

import android.content.Context;
import android.view.View;

public class ThumbnailGridRecyclerView extends androidx.recyclerview.widget.RecyclerView {
    public ThumbnailGridRecyclerView(Context context) {
        super(context);
    }

    public static interface ItemClickListener extends PageSelectionListener {
    }

    public static interface PageSelectionListener {
        void onPageSelectionStateChanged();
        void onPageClick(int arg0);
        void onPageLongClick(int arg0);
    }
}
