package com.pspdfkit.framework;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base class for all the view holders.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    /**
     * Constructs a {@link RecyclerView.ViewHolder} of this type.
     *
     * @param itemView The root view of the view holder.
     */
    public BaseViewHolder(@NonNull View itemView) {
        // Only passes the root view up; holders that extend this add their own binding.
        super(itemView);
    }
}
