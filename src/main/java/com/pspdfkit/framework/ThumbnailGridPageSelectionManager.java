package com.pspdfkit.framework;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.framework.views.document.editor.ThumbnailGridRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The selection manager for the {@link ThumbnailGridRecyclerView}.
 *
 * <p>This manager will take care of updating all the grid elements (i.e: their checkboxes) when
 * entering or leaving selection mode. It's also used to indicate which view holders / grid elements
 * were selected.
 */
public final class ThumbnailGridPageSelectionManager {

  /**
   * Internal cache of {@link ThumbnailViewHolder} view holders using weak references. These cached
   * view holders will update their checkbox visibility when the selection mode changes and are
   * kept in a special cache for easier and faster retrieval.
   */
  final class HolderCache {

    /**
     * Collection of view holders in a sparse array for easier and faster searching during adapter
     * operations.
     */
    final SparseArray<WeakReference<ThumbnailViewHolder>> holderMap = new SparseArray<>();

    private HolderCache() {
      // Nothing to do here.
    }

    /**
     * Returns a currently active view holder for the given position, or null in case no longer
     * active or available. Stale entries for the position are removed from the cache.
     *
     * @param position Position of the view holder to return.
     * @return The view holder associated with the given position, or null in case no valid view
     *     holder was known for that position.
     */
    @Nullable
    final ThumbnailViewHolder getHolder(final int position) {
      // Entries are keyed by the adapter position at bind time and may be stale after items move
      // or are removed.
      WeakReference<ThumbnailViewHolder> holderReference = holderMap.get(position);
      if (holderReference == null) {
        return null;
      }
      // Perform cleanup if the holder was removed while we aren't looking.
      ThumbnailViewHolder holder = holderReference.get();
      // A holder that was collected, or was rebound to another position, is dropped so a lookup
      // never returns the wrong page.
      if (holder == null || holder.getAdapterPosition() != position) {
        // Removing by key shifts later entries down; getAllHolders iterates from the last index,
        // so no entry is skipped.
        holderMap.remove(position);
        // Cleanup done, no view holder was available.
        return null;
      }
      // Both position and holder were valid, return holder.
      return holder;
    }

    /**
     * Returns a list of all view holders currently cached that are still valid for their position.
     *
     * @return A list of the current view holders in the map.
     */
    @NonNull
    final List<ThumbnailViewHolder> getAllHolders() {
      // The loop runs from the last index down, so removals made by getHolder during the loop only
      // shift entries that were already visited.
      int holderCount = holderMap.size();
      List<ThumbnailViewHolder> holders = new ArrayList<>(holderCount);

      for (int i = holderCount - 1; i >= 0; i--) {
        // The lookup goes through getHolder so that stale entries are dropped and never returned.
        ThumbnailViewHolder holder = getHolder(holderMap.keyAt(i));
        if (holder != null) {
          holders.add(holder);
        }
      }
      return holders;
    }
  }

  /** Internal cache of view holders in a key/value map. */
  @NonNull final HolderCache holders = new HolderCache();

  /**
   * Collection of all selected view holders in the current adapter, identified by their position.
   * This is an external reference that can be used to get the current set of selected items at any
   * time.
   */
  @NonNull public final HashSet<Integer> selectedPositions = new HashSet<>();

  /** Listener for page selection state changes. */
  @Nullable public ThumbnailGridRecyclerView.PageSelectionListener listener;

  /** Flag indicating if selection mode is active or not. */
  private boolean selectionMode;

  /** Flag indicating view updates to holders should be suspended. */
  public boolean updatesSuspended;

  /**
   * Position of the view holder that's currently pending for a highlight/selected state, or -1 if
   * no pending highlight state is set.
   */
  int pendingHighlight = -1;

  /**
   * Checks whether the position is selected or not, so whether the view holder or view holders in
   * that position need to reflect a selected state.
   *
   * @param position The adapter position to check.
   * @return True if that position should be selected, false otherwise.
   */
  private boolean isPositionSelected(final int position) {
    // The set holds boxed Integer positions; contains autoboxes the int before the lookup.
    return selectedPositions.contains(position);
  }

  public final void setSelectionMode(final boolean selectionModeActive) {
    this.selectionMode = selectionModeActive;
    if (!selectionModeActive) {
      // Leaving selection mode always empties the set and notifies the listener, so a later
      // session starts with nothing selected.
      clearSelection();
    } else {
      // Entering selection mode only refreshes the cached holders; holders that are not cached
      // pick up the mode on their next bind.
      refreshAllHolders();
    }
  }

  /** Refreshes all currently active view holders and updates their visual appearance. */
  private void refreshAllHolders() {
    for (ThumbnailViewHolder holder : holders.getAllHolders()) {
      refreshHolder(holder);
    }
  }

  /**
   * Sets the item selection state for a view holder passed in the method. This will also call an
   * attached selection listener.
   *
   * @param viewHolder The {@link ThumbnailViewHolder} view holder to update the selection state for
   * @param selected   Whether the item should be marked as selected or not.
   */
  private void updateHolderSelection(
      @NonNull final ThumbnailViewHolder viewHolder, final boolean selected) {
    // The adapter position is read at the moment of the call; if it is -1 during a pending layout,
    // -1 can enter the set.
    if (selected) {
      // Remember the selected position of the view holder
      selectedPositions.add(viewHolder.getAdapterPosition());
    } else {
      selectedPositions.remove(viewHolder.getAdapterPosition());
    }

    if (listener != null) {
      // The listener is notified before the visual refresh, so it sees the new set while the
      // checkbox is still in its old state.
      listener.onPageSelectionStateChanged();
    }

    // Update the view holder with the new state.
    refreshHolder(viewHolder);
  }

  /**
   * Updates the rendered appearance of the {@link ThumbnailViewHolder} based on the current
   * selection state.
   *
   * @param viewHolder The {@link ThumbnailViewHolder} view holder to update the thumbnail
   *     selection visuals for.
   */
  final void refreshHolder(@NonNull ThumbnailViewHolder viewHolder) {
    // Update selection state.
    viewHolder.updateSelectionState(selectionMode);
    // (Re-)set the selection according to the selected positions
    if ((viewHolder.getAdapterPosition() >= 0)
        && (!updatesSuspended)) {
      // Check if the position of this view holder reflects selection or not
      boolean isPositionSelected = selectedPositions.contains(viewHolder.getAdapterPosition());

      // Update the activated state to be in sync with the selection state.
      if (viewHolder.isItemActivated() != isPositionSelected) {
        // The activated state is only written when it differs, which avoids redundant state
        // changes and redraws.
        viewHolder.setItemActivated(isPositionSelected);
      }
    }
  }

  /**
   * This runs even when nothing was selected, so listeners are always notified once.
   */
  public final void clearSelection() {
    // Remove all selected positions from the internal cache.
    selectedPositions.clear();
    // Refresh all holders to update visual selection states.
    refreshAllHolders();
    // Dispatch the selection state changed callback
    if (listener != null) {
      listener.onPageSelectionStateChanged();
    }
  }

  /**
   * Toggles the selection state of a given view holder, updating its selection and visual appearance
   * accordingly. Will only have an effect if selection mode is active at this point, since
   * otherwise elements cannot be selected by the user.
   *
   * @param viewHolderToToggle The {@link ThumbnailViewHolder} view holder to toggle.
   */
  public final void toggleHolder(@NonNull ThumbnailViewHolder viewHolderToToggle) {
    // Outside selection mode a toggle is ignored, and neither the set nor the listener changes.
    if (this.selectionMode) {
      // Toggle the selection state of the current view holder.
      updateHolderSelection(viewHolderToToggle, !isPositionSelected(viewHolderToToggle.getAdapterPosition()));
    }
  }

  /**
   * Toggles the selection state of a given adapter position, updating its selection and visual
   * appearance accordingly. Will only have an effect if selection mode is active at this point,
   * since otherwise elements cannot be selected by the user.
   *
   * @param positionToToggle Adapter position of the element to toggle.
   * @see #toggleHolder(ThumbnailViewHolder)
   */
  public final void togglePosition(final int positionToToggle) {
    // Only cached holders can be toggled; a position that is offscreen or stale is logged and
    // ignored.
    ThumbnailViewHolder holder = holders.getHolder(positionToToggle);
    if (holder != null) {
      toggleHolder(holder);
    } else {
      Logger2.log(1, "PSPDFKit.ThumbnailGridPageSelectionManager",
          "Could not toggle selection for view holder at position " + positionToToggle + " since" + "no view holder for that position was known.", new Object[0]);
    }
  }

  /**
   * Called when a holder was bound for a new position or an existing holder was rebound. In this
   * case, we ensure this holder is up to date and references the correct position.
   *
   * @param viewHolder The holder that was bound, passed on from {@link ThumbnailViewHolder#onViewHolderBindDirty()}.
   * @see ThumbnailViewHolder#onViewHolderBindDirty()
   */
  final void holderSelectionStateChanged(@NonNull final ThumbnailViewHolder viewHolder) {
    // The put replaces any earlier holder cached at this position. A holder that moved keeps its
    // old key until a lookup finds the mismatch.
    holders.holderMap.put(viewHolder.getAdapterPosition(), new WeakReference<>(viewHolder));

    // Set up pending highlight
    if (pendingHighlight != -1 && viewHolder.getAdapterPosition() == pendingHighlight) {
      ((PageGridItemView) viewHolder.itemView).setHighlighted(true);
      // The pending highlight is single-use and is cleared as soon as the matching holder binds.
      pendingHighlight = -1;
    }

    // (Re-)set the selection according to the selected positions
    refreshHolder(viewHolder);
  }
}
