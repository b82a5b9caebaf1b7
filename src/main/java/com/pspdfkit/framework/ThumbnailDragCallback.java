package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/** The touch callback for the thumbnail-grid items within the RecyclerView. */
public final class ThumbnailDragCallback extends ItemTouchHelper.Callback {

  @NonNull private final ViewHolderDragListener listener;

  public ThumbnailDragCallback(@NonNull final ViewHolderDragListener listener) {
    this.listener = listener;
  }

  /** Swiping items is disabled. */
  @Override
  public final boolean isItemViewSwipeEnabled() {
    // Swiping is off, so onSwiped is never expected to be called.
    return false;
  }

  /** Long pressing will start a drag and drop function. */
  @Override
  public final boolean isLongPressDragEnabled() {
    // Long press both starts a drag here and triggers onPageLongClick in the holder, because the
    // holder consumes the click while ItemTouchHelper still sees the gesture.
    return true;
  }

  /** {@inheritDoc} */
  @Override
  public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {}

  /** Allows dragging in all directions and no swiping. */
  @Override
  public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    // The zero swipe flags agree with isItemViewSwipeEnabled returning false.
    return ItemTouchHelper.Callback.makeMovementFlags(
        ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
        0);
  }

  /** Change the state of the page when a page is moved. */
  @Override
  public final boolean onMove(
      RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
    // Moving is only allowed between holders of the same type.
    if (source.getItemViewType() != target.getItemViewType()) {
      // Returning false rejects the move, and the listener is not told about it.
      return false;
    }

    // The listener is told before returning true, so it must reorder its data in this call to
    // match what ItemTouchHelper shows.
    listener.onItemMoved(source, target);
    return true;
  }

  /** Notifies the listener when an item leaves the idle state. */
  @Override
  @SuppressWarnings("PMD.SimplifiableIfStatement")
  public final void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
    if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
      // The idle callback is skipped here; the end of a drag is reported through clearView
      // instead.
      listener.onItemSelected(viewHolder);
    }

    // super is called after the listener so the default selection handling still runs.
    super.onSelectedChanged(viewHolder, actionState);
  }

  /** {@inheritDoc} */
  @Override
  public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    super.clearView(recyclerView, viewHolder);
    // The listener is called after super has reset the view's default drag state.
    listener.onItemCleared(viewHolder);
  }
}
