/*
 * Shows a list of ActionMenuItem entries in a RecyclerView, one GridListItemView per item, with
 * its label, icon and enabled state. setItems swaps the whole list at once. Each view holder sends
 * clicks and long clicks to the optional listener, using the item at the holder's current adapter
 * position. The label color and icon background color are fixed at construction and applied to
 * each new view when its holder is built.
 */
package com.pspdfkit.framework;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.R;
import com.pspdfkit.ui.actionmenu.ActionMenuItem;

import java.util.ArrayList;
import java.util.List;

public final class ActionMenuAdapter extends RecyclerView.Adapter {

    /**
     * Receives the item under a tapped view; only called when a listener was passed to the
     * constructor.
     */
    public interface ItemActionListener {
        void onItemClick(@NonNull ActionMenuItem item);

        /**
         * @return true if this callback consumed the click event
         */
        boolean onItemLongClick(@NonNull ActionMenuItem item);
    }

    @NonNull
    private final List<ActionMenuItem> items = new ArrayList<>();
    @Nullable
    private final ItemActionListener listener;
    @ColorInt
    private final int iconBackgroundColor, labelTextColor;

    /**
     * An iconBackgroundColor of 0 means no circular icon background and no extra icon padding.
     */
    public ActionMenuAdapter(@Nullable ItemActionListener listener, @ColorInt int iconBackgroundColor, @ColorInt final int labelTextColor) {
        this.listener = listener;
        this.iconBackgroundColor = iconBackgroundColor;
        this.labelTextColor = labelTextColor;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates MenuItemViewHolder instances.
        MenuItemViewHolder viewHolder = (MenuItemViewHolder) holder;
        ActionMenuItem item = items.get(position);
        viewHolder.menuItemView.setLabel(item.getLabel());
        viewHolder.menuItemView.setIcon(item.getIcon());
        viewHolder.menuItemView.setEnabled(item.isEnabled());
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MenuItemViewHolder(new GridListItemView(parent.getContext()));
    }

    public final void setItems(@NonNull List<ActionMenuItem> actionMenuItems) {
        int oldItemCount = items.size();
        items.clear();
        items.addAll(actionMenuItems);
        // The removal must use the count from before clear(). For example, with 3 old items and 5
        // new ones, positions 0 to 2 are removed and then 0 to 4 are inserted.
        notifyItemRangeRemoved(0, oldItemCount);
        notifyItemRangeInserted(0, actionMenuItems.size());
    }

    public final class MenuItemViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        private final GridListItemView menuItemView;

        MenuItemViewHolder(View view) {
            super(view);
            this.menuItemView = (GridListItemView) view;
            this.menuItemView.setLabelTextColor(labelTextColor);
            // A color of 0 skips both the tinted circle and the 6 dp padding, so the icon keeps
            // its default look.
            if (iconBackgroundColor != 0) {
                this.menuItemView.setIconBackground(UiUtils.loadTintedDrawable(menuItemView.getContext(), R.drawable.pspdf__circle_shape, iconBackgroundColor));
                this.menuItemView.setIconPadding(UiUtils.dpToPx(menuItemView.getContext(), 6));
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        // getAdapterPosition returns -1 (NO_POSITION) while a change is still
                        // waiting for layout, so the bounds check stops a stale tap from reading
                        // outside the list.
                        if (position >= 0 && position < items.size()) {
                            listener.onItemClick(items.get(position));
                        }
                    }
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (listener != null) {
                        final int position = getAdapterPosition();
                        if (position >= 0 && position < items.size()) {
                            return listener.onItemLongClick(items.get(position));
                        }
                    }

                    // Returning false reports the long press as not consumed, whether there is no
                    // listener or the position is stale.
                    return false;
                }
            });
        }
    }

}
