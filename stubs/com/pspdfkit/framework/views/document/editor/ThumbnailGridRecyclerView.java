// Stand-in for the PDF SDK's ThumbnailGridRecyclerView, which is not served: only the members the tree calls.
package com.pspdfkit.framework.views.document.editor;

public class ThumbnailGridRecyclerView {

    public static interface ItemClickListener {
    }

    public static interface PageSelectionListener {
        void onPageSelectionStateChanged();
    }
}
