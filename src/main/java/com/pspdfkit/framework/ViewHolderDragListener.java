package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A listener for selecting, moving and clearing view holder items.
 */
public interface ViewHolderDragListener {

    /**
     * Called when a drag of this item starts, before any onItemMoved.
     */
    void onItemSelected(@NonNull RecyclerView.ViewHolder viewHolder);

    void onItemMoved(@NonNull RecyclerView.ViewHolder sourceViewHolder, @NonNull RecyclerView.ViewHolder targetViewHolder);

    void onItemCleared(@NonNull RecyclerView.ViewHolder viewHolder);

}
