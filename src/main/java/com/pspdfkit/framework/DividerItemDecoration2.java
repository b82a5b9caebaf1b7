/*
 * Draws a divider drawable, taken from the theme's listDivider attribute, between the items of a
 * RecyclerView laid out by a LinearLayoutManager. getItemOffsets reserves one divider's height or
 * width before every item except the first. onDrawOver paints the dividers after the items, so
 * they lie on top of item content. Both methods throw IllegalStateException through getOrientation
 * when another layout manager is used.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Simple decoration class to add divider on the RecyclerView.
 */
public final class DividerItemDecoration2 extends RecyclerView.ItemDecoration {

  /**
   * Null when the theme defines no listDivider; offsets and drawing are then left unchanged.
   */
  private Drawable divider;

  /**
   * @param context Current context, it will be used to access resources.
   */
  public DividerItemDecoration2(Context context) {
    final TypedArray styledAttributes =
        context.obtainStyledAttributes(null, new int[] {android.R.attr.listDivider});
    divider = styledAttributes.getDrawable(0);
    // Recycling the TypedArray after reading index 0 returns it to the system pool, while the
    // drawable already read stays usable.
    styledAttributes.recycle();
  }

  /** Takes care of getting the RecyclerView's orientation. */
  private static int getOrientation(RecyclerView parent) {
    if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
      throw new IllegalStateException(
          "DividerItemDecoration can only be used with a LinearLayoutManager.");
    }
    return ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    super.getItemOffsets(outRect, view, parent, state);
    if (divider == null) {
      return;
    }
    // Position 0 and RecyclerView.NO_POSITION (-1) are both below 1, so the first item and views
    // no longer bound to the adapter get no gap.
    if (parent.getChildAdapterPosition(view) < 1) {
      return;
    }
    if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
      // In vertical lists the gap goes above the item; for example, a 2px divider gives every item
      // from position 1 on a 2px top offset.
      outRect.top = divider.getIntrinsicHeight();
    } else {
      outRect.left = divider.getIntrinsicWidth();
    }
  }

  @Override
  public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
    if (divider == null) {
      super.onDrawOver(c, parent, state);
      return;
    }

    final int listOrientation = getOrientation(parent);

    if (listOrientation == LinearLayoutManager.VERTICAL) {
      int left = parent.getPaddingLeft();
      int right = parent.getWidth() - parent.getPaddingRight();

      int childCount = parent.getChildCount();

      // A lone visible child gets only a divider along its bottom edge, drawn inside it from its
      // bottom minus the divider height.
      if (childCount == 1) {
        int bottom = parent.getChildAt(0).getBottom();
        int top = bottom - divider.getIntrinsicHeight();
        divider.setBounds(left, top, right, bottom);
        divider.draw(c);
        return;
      }

      for (int i = 1; i < childCount; i++) {
        View child = parent.getChildAt(i);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

        int height = divider.getIntrinsicHeight();
        // The variable named top holds the larger y here. With a child top of 100, a topMargin of
        // 4 and a 2px divider, the bounds span y 96 to 98.
        int bottom = child.getTop() - params.topMargin;
        int top = bottom + height;

        divider.setBounds(left, bottom, right, top);
        divider.draw(c);

        // The last visible child also gets a divider drawn inside its bottom edge.
        if (i == childCount - 1) {
          // draw the divider at the bottom too
          top = child.getBottom();
          bottom = top - height;
          divider.setBounds(left, bottom, right, top);
          divider.draw(c);
        }
      }
    } else {
      int top = parent.getPaddingTop();
      int bottom = parent.getHeight() - parent.getPaddingBottom();

      int childCount = parent.getChildCount();
      for (int i = 1; i < childCount; i++) {
        View child = parent.getChildAt(i);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

        int width = divider.getIntrinsicWidth();
        // Horizontal lists mirror the vertical case along x, starting at the child's left edge
        // minus its left margin, but draw no closing divider.
        int right = child.getLeft() - params.leftMargin;
        int left = right + width;

        divider.setBounds(right, top, left, bottom);
        divider.draw(c);
      }
    }
  }
}
