// A stand-in for header-decor's StickyHeaderAdapter (ca.barrenechea.widget.recyclerview.decoration),
// which is not served: an adapter that groups its items under headers.
package ca.barrenechea.widget.recyclerview.decoration;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {

    /**
     * The id of the header of the item at {@code position}; items with the same id share one
     * header, shown above the first of them. A negative id means no header.
     */
    long getHeaderId(int position);

    T onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(T viewholder, int position);
}
