/*
 * Binds a list of `Bookmark` objects to RecyclerView rows and serves as the `ItemTouchAdapter` for
 * drag-to-reorder and swipe-to-remove. A drag only reorders the in-memory `bookmarks` list and
 * sets `hasPendingReorder`. The new order is reported to the listener, one call per bookmark with
 * its index, when the drag handle is hidden or before a swipe is handled. A swiped bookmark is
 * removed only if the listener returns true. Stable ids come from each bookmark's UUID hash, so
 * rows keep their identity across moves.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.R;
import com.pspdfkit.bookmarks.Bookmark;

import java.util.Collections;
import java.util.List;

/**
 * Adapter for displaying bookmarks.
 */
public final class BookmarkListAdapter extends RecyclerView.Adapter implements ItemTouchCallback.ItemTouchAdapter {
  /**
   * The colours, tint and handle resource are read on every bind, so changing them takes effect
   * only when rows are rebound.
   */
  @ColorInt
  public int titleColor;
  @ColorInt
  public int subtitleColor;
  @ColorInt
  public int backgroundColor;
  @ColorInt
  public int iconTint;
  @DrawableRes
  public int dragHandleResId;

  /**
   * Affects the drag handle's visibility.
   */
  private boolean dragHandleVisible = false;

  /**
   * Set by `onItemMove`; cleared only when `setDragHandleVisible(true)` is called.
   */
  private boolean hasPendingReorder = false;

  @NonNull
  private Context context;
  @Nullable
  private BookmarkActionListener listener;
  /**
   * Starts as `Collections.emptyList()`, which is immutable. A replacement must be mutable for the
   * swaps in `onItemMove` and the removal in `onItemDismiss` to work.
   */
  @NonNull
  public List<Bookmark> bookmarks;

  public BookmarkListAdapter(@NonNull Context context, @Nullable BookmarkActionListener listener) {
    this.context = context;
    this.bookmarks = Collections.emptyList();
    this.listener = listener;
    // Stable ids let RecyclerView track rows by `getItemId` rather than by position while items
    // move.
    this.setHasStableIds(true);
  }

  @Override
  public final int getItemCount() {
    return this.bookmarks.size();
  }

  @Override
  public final long getItemId(int position) {
    // The id follows the bookmark's UUID, not its position, so a moved row keeps its id.
    return (long) this.bookmarks.get(position).getUuid().hashCode();
  }

  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    BookmarkViewHolder viewHolder = (BookmarkViewHolder) holder;
    Bookmark bookmark = this.bookmarks.get(position);

    String name = bookmark.getName();
    // An unnamed bookmark shows only a vertically centred page line. A named one puts the name
    // bottom-aligned above the page line, which is top-aligned, so the two lines meet in the
    // middle.
    if (name == null) {
      viewHolder.subtitle.setVisibility(View.GONE);
      // The page index is shown one-based; for example, index 4 is displayed as page 5.
      viewHolder.title.setText(ResourceStrings.getString(this.context, R.string.pspdf__annotation_list_page, viewHolder.title, new Object[]{bookmark.getPageIndex() + 1}));
      viewHolder.title.setGravity(Gravity.CENTER_VERTICAL);
    } else {
      viewHolder.subtitle.setVisibility(View.VISIBLE);

      viewHolder.title.setText(bookmark.getName());
      viewHolder.subtitle.setText(ResourceStrings.getString(this.context, R.string.pspdf__annotation_list_page, viewHolder.subtitle, new Object[]{bookmark.getPageIndex() + 1}));

      viewHolder.title.setGravity(Gravity.BOTTOM);
      viewHolder.subtitle.setGravity(Gravity.TOP);
    }

    viewHolder.itemView.setBackgroundColor(this.backgroundColor);
    viewHolder.title.setTextColor(this.titleColor);
    viewHolder.subtitle.setTextColor(this.subtitleColor);

    // The handle drawable is loaded and tinted again on every bind.
    Drawable drawable = DrawableTintHelper.loadTintedDrawable(context, dragHandleResId, iconTint);
    viewHolder.dragHandle.setImageDrawable(drawable);
    viewHolder.dragHandle.setVisibility(dragHandleVisible ? View.VISIBLE : View.GONE);
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pspdf__outline_bookmarks_list_item, parent, false);
    return new BookmarkViewHolder(view);
  }

  @Override
  public final void onItemMove(int fromPosition, int toPosition) {
    // Adjacent swaps shift each item in between by one, matching `notifyItemMoved`. For example,
    // moving 0 to 2 on [A,B,C] swaps (0,1) and then (1,2), giving [B,C,A].
    if (fromPosition < toPosition) {
      for (int i = fromPosition; i < toPosition; i++) {
        Collections.swap(bookmarks, i, i + 1);
      }
    } else {
      for (int i = fromPosition; i > toPosition; i--) {
        Collections.swap(bookmarks, i, i - 1);
      }
    }
    notifyItemMoved(fromPosition, toPosition);

    // The listener is not told yet; the order is committed later, when handles are hidden or
    // before a swipe is handled.
    hasPendingReorder = true;
  }

  @Override
  public final void onItemDismiss(int position) {
    // Pending order is reported first, so the listener sees the positions as they stood before
    // this removal.
    if (hasPendingReorder) {
        commitPendingReorder();
    }
    Bookmark bookmark = bookmarks.get(position);
    // Without a listener nothing is ever removed.
    boolean canRemove = listener != null ? listener.onBookmarkRemoveRequested(bookmark) : false;
    if (canRemove) {
      bookmarks.remove(position);
      notifyItemRemoved(position);
    }
  }

  /**
   * Updates the drag handle visibility.
   *
   * @param visible If true, the drag handle will be visible.
   */
  public final void setDragHandleVisible(boolean visible) {
    // Calling with the current value does nothing, so there is no rebind and no commit.
    if (visible != dragHandleVisible) {
      dragHandleVisible = visible;
      // Every row is rebound so each drag handle picks up the new visibility.
      notifyDataSetChanged();
      if (visible) {
        // Showing the handles clears the pending flag without reporting anything.
        hasPendingReorder = false;
      } else if (hasPendingReorder) {
        // Hiding the handles after a move reports the current order.
        commitPendingReorder();
      }
    }
  }

  /**
   * Reports every bookmark with its index, not only the moved ones. For example, [B,C,A] yields
   * (B,0), (C,1), (A,2). Nothing is reported when there is no listener.
   */
  private void commitPendingReorder() {
    if (listener != null) {
      for (int i = 0; i < bookmarks.size(); i++) {
        listener.onBookmarkPositionCommitted(bookmarks.get(i), i);
      }
    }
  }

  /**
   * Callback listeners for actions the user can perform on a bookmark list item.
   */
  public interface BookmarkActionListener {

    /**
     * Receives the bookmark at the clicked row's current adapter position.
     */
    void onBookmarkClicked(@NonNull Bookmark bookmark, int position);

    /**
     * Returning true lets the adapter drop the bookmark from its list and animate the removal.
     */
    boolean onBookmarkRemoveRequested(@NonNull Bookmark bookmark);

    /**
     * Called once per bookmark, in list order, each time a reorder is committed.
     */
    void onBookmarkPositionCommitted(@NonNull Bookmark bookmark, int position);
  }

  public final class BookmarkViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final TextView subtitle;
    public final ImageView dragHandle;

    BookmarkViewHolder(View view) {
      super(view);
      this.title = (TextView) view.findViewById(R.id.pspdf__bookmark_list_item_title);
      this.subtitle = (TextView) view.findViewById(R.id.pspdf__bookmark_list_item_subtext);
      this.dragHandle = (ImageView) view.findViewById(R.id.pspdf__bookmark_list_drag_handle);
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
          if (listener != null) {
            // The adapter position can be `NO_POSITION`, for example while the row is being
            // removed; the click is then ignored.
            int position = BookmarkViewHolder.this.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
              return;
            }
            listener.onBookmarkClicked(bookmarks.get(position), position);
          }

        }
      });
    }
  }
}
