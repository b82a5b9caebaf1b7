// Stand-in for the PDF SDK's ItemTouchCallback, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

public class ItemTouchCallback {

    public static interface ItemTouchAdapter {
        void onItemMove(int fromPosition, int toPosition);
        void onItemDismiss(int position);
    }
}
