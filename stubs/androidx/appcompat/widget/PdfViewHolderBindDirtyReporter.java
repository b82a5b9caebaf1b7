// Stand-in for the PDF SDK's PdfViewHolderBindDirtyReporter, which is not served: only the members the tree calls.
package androidx.appcompat.widget;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder that reports when it was bound to another item: before each draw it compares its
 * adapter position with the last one seen, and calls {@link #onViewHolderBindDirty()} on a change.
 */
public abstract class PdfViewHolderBindDirtyReporter extends RecyclerView.ViewHolder {

    private int lastReportedPosition = RecyclerView.NO_POSITION;

    public PdfViewHolderBindDirtyReporter(@NonNull View itemView) {
        super(itemView);
        itemView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && position != lastReportedPosition) {
                    lastReportedPosition = position;
                    onViewHolderBindDirty();
                }
                return true;
            }
        });
    }

    /** Called when the holder now shows another item than when it was last drawn. */
    public abstract void onViewHolderBindDirty();
}
