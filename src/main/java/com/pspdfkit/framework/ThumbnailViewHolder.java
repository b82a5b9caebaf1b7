package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PdfViewHolderBindDirtyReporter;

import com.pspdfkit.framework.views.document.editor.ThumbnailGridRecyclerView;

import io.reactivex.disposables.Disposable;

/** A {@link RecyclerView.ViewHolder} implementation for the thumbnail grid view holders. */
public final class ThumbnailViewHolder extends PdfViewHolderBindDirtyReporter
    implements View.OnClickListener, View.OnLongClickListener {

  /** The current page thumbnail bitmap set for this view holder. */
  public Bitmap thumbnail;

  /** Disposable subscription used when updating the rendered image of the view holder. */
  public Disposable updateDisposable;

  /** Local copy of the selection mode state for this view holder. */
  private boolean selected = false;

  /** Listener for page touches. */
  @Nullable public final ThumbnailGridRecyclerView.PageSelectionListener listener;

  /** The selection manager that manages this view holder. */
  @NonNull public final ThumbnailGridPageSelectionManager selectionManager;

  public ThumbnailViewHolder(
      @NonNull final View view,
      @Nullable ThumbnailGridRecyclerView.PageSelectionListener listener,
      @NonNull ThumbnailGridPageSelectionManager selectionManager) {
    super(view);
    this.listener = listener;
    this.selectionManager = selectionManager;
    view.setOnClickListener(this);
    view.setOnLongClickListener(this);
  }

  /**
   * Returns whether the view holder's item view is currently activated.
   *
   * @return True if the item is active, false otherwise.
   */
  public final boolean isItemActivated() {
    return ((PageGridItemView) this.itemView).isActivated();
  }

  /**
   * Set the activated state of the view holder's view.
   *
   * @param activated Whether the holder should be highlighted as activated or not.
   * @see #isItemActivated()
   * @see ThumbnailGridPageSelectionManager#refreshHolder(ThumbnailViewHolder)
   */
  public final void setItemActivated(final boolean activated) {
    ((PageGridItemView) this.itemView).setActivated(activated);
  }

  /**
   * Updates the page's selection state in the view.
   *
   * @param inSelectionMode The selection mode that is currently active. In case it's currently
   *     active, this will display the selection checkbox, and hide it otherwise. Additionally, when
   *     entering selection mode, the checkbox will be animated with a transformation animation.
   */
  public final void updateSelectionState(final boolean inSelectionMode) {
    // The local flag mirrors selection mode, not whether this page is selected; the page's own
    // selected state lives in the manager's position set and shows as the activated state.
    boolean selectedStateChanged = this.selected != inSelectionMode;
    this.selected = inSelectionMode;

    // Update the view if the selection state has changed, animating the checkbox in when entering
    // selection mode and hiding it otherwise.
    if (selectedStateChanged) {
      // Nothing animates unless the mode flips, so repeated refreshes with the same mode leave a
      // running animation untouched.
      PageGridItemView pageGridItem = (PageGridItemView) itemView;
      // The checkbox is made visible before either branch so the entering animation has something
      // to show; when leaving, animateVisibility hides it again.
      pageGridItem.checkbox.setVisibility(View.VISIBLE);
      PageGridItemView.animateVisibility(pageGridItem.overlay, !selected);
      if (selected) {
        // Alpha and scale are animated up to 1 with a strong overshoot, so the checkbox pops in.
        pageGridItem.checkbox.animate().alpha(1f).setDuration(150L).scaleX(1f).scaleY(1f)
            .setInterpolator(new OvershootInterpolator(10f)).start();
        // Returning early keeps the hide animation below from running on the checkbox that was
        // just shown.
        return;
      }
      PageGridItemView.animateVisibility(pageGridItem.checkbox, false);
    }
  }

  /** {@inheritDoc} */
  @Override
  @SuppressWarnings("PMD.CyclomaticComplexity")
  public final void onClick(View view) {
    // If the checkbox is visible, we handle this click as a checkbox/item selection click.
    // Otherwise, we invoke the primary click listener.
    if (this.selected) {
      // The manager flips the selection from this holder's adapter position and already notifies
      // its own listener; the call below notifies the listener held by this holder.
      selectionManager.toggleHolder(this);
      if (listener != null) {
        listener.onPageSelectionStateChanged();
      }
    } else {
      if (listener != null) {
        // getAdapterPosition() can be NO_POSITION (-1) while a layout is pending, and that value
        // is passed through unchanged.
        listener.onPageClick(getAdapterPosition());
      }
    }
  }

  /** {@inheritDoc} */
  @Override
  public final boolean onLongClick(View view) {
    // Long clicks are only forwarded when selection mode is not already active.
    if (!this.selected) {
      // Notify the listener about the long clicked element.
      if (listener != null) {
        // In selection mode a long click is consumed with no callback, so it neither re-enters
        // selection mode nor starts anything else.
        listener.onPageLongClick(getAdapterPosition());
      }
    }
    // Return true to signal the long click was consumed properly.
    return true;
  }

  @Override
  public final void onViewHolderBindDirty() {
    // Every rebind re-registers this holder under its current position and resyncs its checkbox
    // and activated state.
    selectionManager.holderSelectionStateChanged(this);
  }
}
