package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.utils.Size;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Controls the size and placement of pages.
 */
public abstract class AbstractPageLayout {

  /**
   * Stores the location to which we want to focus.
   */
  @Nullable
  public PageFocusState focus;

  /**
   * State for the page focus. This is useful in order to save/restore which view has the focus.
   */
  public static final class PageFocusState implements Parcelable {

    /**
     * The rectangle that will be focused.
     */
    @NonNull
    public final RectF rect;

    /**
     * The scale that the rectangle should have.
     */
    public final float scale;

    /**
     * The page on which the focus rect is.
     */
    @IntRange(from = 0)
    public final int page;

    public PageFocusState(@NonNull final RectF rect, @IntRange(from = 0) final int page, final float scale) {
      this.rect = rect;
      this.scale = scale;
      this.page = page;
    }

    @Override
    public int describeContents() {
      // No file descriptors are written, so the flags are 0.
      return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
      // writeToParcel and the Parcel constructor must keep the same field order: rect, page,
      // scale.
      dest.writeParcelable(rect, flags);
      dest.writeInt(page);
      dest.writeFloat(scale);
    }

    public PageFocusState(@NonNull final Parcel src) {
      // RectF's class loader is used because readParcelable needs a loader that can find the class
      // of the written Parcelable.
      final ClassLoader classLoader = RectF.class.getClassLoader();

      rect = src.readParcelable(classLoader);
      page = src.readInt();
      scale = src.readFloat();
    }

    public static final Parcelable.Creator<PageFocusState> CREATOR = new Parcelable.Creator<PageFocusState>() {
      @Override
      public PageFocusState createFromParcel(final Parcel source) {
        return new PageFocusState(source);
      }

      @Override
      public PageFocusState[] newArray(final int size) {
        return new PageFocusState[size];
      }
    };
  }

  /**
   * Refreshes are debounced to 50 ms on the main thread; see scheduleDeferredUpdate.
   */
  private final Completable delayTimer = Completable.timer(50L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread());

  private final Action updateAction = new Action() {
    @Override
    public void run() {
      refresh();
    }
  };

  @NonNull
  protected final PdfDocument document;
  @NonNull
  public final DocumentView view;

  public int viewWidth;
  public int viewHeight;

  public final float initialZoom;

  protected final float minZoom;

  protected final float maxZoom;

  protected final int pageSpacing;

  @IntRange(from = 0)
  protected int lastLeft = 0;

  @IntRange(from = 0)
  protected int lastTop = 0;

  protected int deltaX = 0;

  protected int deltaY = 0;

  protected boolean layoutPending = false;

  @Nullable
  public Disposable scheduledUpdate = null;

  public List<Runnable> pendingRunnables = new ArrayList<>();

  public AbstractPageLayout(@NonNull DocumentView view, int width, int height, float initialZoom, float minZoom, float maxZoom,
      int pageSpacing) {
    //noinspection ConstantConditions
    assert view.getDocument() != null;

    this.view = view;
    this.document = view.getDocument();

    viewWidth = width;
    viewHeight = height;

    // initialZoom is always 1 and the constructor argument is ignored.
    this.initialZoom = 1f;
    this.minZoom = minZoom;
    this.maxZoom = maxZoom;
    this.pageSpacing = pageSpacing;
  }


  /**
   * @return The minimum allowed zoom level.
   */
  public final float getMinZoom() {
    return minZoom;
  }

  /**
   * @return The maximum allowed zoom level.
   */
  public final float getMaxZoom() {
    return maxZoom;
  }

  public abstract int getScaledPageHeight(@IntRange(from = 0) int page);

  public abstract void endZoom(float newZoom);

  public abstract void scrollToCenter(int x, int y, int duration);

  /**
   * @param viewportLeft Left position of the viewport within destinationPage.
   * @param viewportTop Top position of the viewport within destinationPage.
   * @param destinationPage The page on which the viewport should move.
   * @param zoomLevel The zoom level.
   * @param duration The length of the animation in milliseconds.
   */
  public abstract void zoomAndScrollTo(int viewportLeft, int viewportTop, @IntRange(from = 0) int destinationPage, float zoomLevel,
      long duration);

  protected abstract void animateZoomAndScrollTo(int viewportLeft, int viewportTop, @IntRange(from = 0) int destinationPage,
      float zoomLevel, long duration, long delay);

  public abstract void scrollToPage(@IntRange(from = 0) int page, boolean animated);

  protected abstract void scrollToScreenRect(@NonNull RectF rect);

  public abstract void smoothScrollToRect(@NonNull RectF pageRect, @IntRange(from = 0) int page, long duration);


  public abstract void scrollRectIntoView(@NonNull RectF pageRect, @IntRange(from = 0) int page, long duration, boolean forceZoom);

  /**
   * Layout a page using the current page size.
   *
   * @param pageLayout The views that make up the content of a page.
   */
  public abstract void layoutPage(@NonNull PageLayout pageLayout);

  /**
   * Measure a page at its current scaled size.
   *
   * @param pageLayout The views that make up the content of a page.
   * @param widthMode The View.MeasureSpec mode for the page width.
   * @param heightMode The View.MeasureSpec mode for the page height.
   */
  public abstract void layoutPageSize(@NonNull PageLayout pageLayout, int widthMode, int heightMode);

  public abstract void setLayoutEnabled(boolean enabled);

  public abstract boolean beginZoom(float scale, float focusX, float focusY);

  public abstract int getPairedPage(int page);

  public abstract int findPageAt(int x, int y);

  /**
   * Updates the viewport after the view size or position changed.
   *
   * @param width The new view width.
   * @param height The new view height.
   */
  public final void updateSize(int width, int height) {
    // The deltas are the view's movement since the last call. On the first call the last values
    // are 0, so the delta equals the full left/top offset.
    deltaX = view.getLeft() - lastLeft;
    deltaY = view.getTop() - lastTop;
    lastLeft = view.getLeft();
    lastTop = view.getTop();
    viewWidth = width;
    viewHeight = height;
    // The viewport is shifted by the move and then resized to the new view size. For example, left
    // 10 with deltaX 5 and width 400 gives left 15 and right 415.
    final RectF viewport = getViewportRect();
    viewport.left += deltaX;
    viewport.top += deltaY;
    viewport.right = viewport.left + viewWidth;
    viewport.bottom = viewport.top + viewHeight;
    scrollToScreenRect(viewport);
    // The pending flag is cleared before the deferred refresh is scheduled.
    layoutPending = false;
    scheduleDeferredUpdate();
  }

  public final boolean isLayoutPending() {
    return layoutPending;
  }

  @NonNull
  protected final RectF getPageRectInView(@IntRange(from = 0) int pageIndex) {
    final RectF rect = new RectF();
    // The rect is the view's scroll position relative to the page's origin, with the current view
    // size.
    rect.left = view.getScrollX() - getPageLeft(pageIndex);
    rect.top = view.getScrollY() - getPageTop(pageIndex);
    rect.right = rect.left + viewWidth;
    rect.bottom = rect.top + viewHeight;
    return rect;
  }

  /**
   * @return The currently visible area.
   */
  @NonNull
  public RectF getViewportRect() {
    return getCurrentPageRect();
  }

  /**
   * @return The area in view space that the current page takes up.
   */
  @NonNull
  public final RectF getCurrentPageRect() {
    return getPageRectInView(getCurrentPage());
  }

  /**
   * Transforms a rect to view space.
   */
  @NonNull
  public abstract RectF toViewRect(@NonNull RectF pageRect);

  /**
   * @return The current page rect transformed with the page matrix of the current page.
   */
  @NonNull
  public final RectF getTransformedRect() {
    final RectF toReturn = getCurrentPageRect();
    MatrixUtils.mapRect(toReturn, getPageMatrix(getCurrentPage(), null));
    return toReturn;
  }

  @NonNull
  public final PageFocusState getFocusState() {
    if (focus != null) {
      return focus;
    }
    // With no stored focus, a new state is built from the current page's transformed rect and
    // scale on every call.
    return new PageFocusState(getTransformedRect(), getCurrentPage(), getPageScale(getCurrentPage()));

  }

  public final boolean hasFocus() {
    return focus != null;
  }

  /**
   * Scrolls and zooms to the given position on a page with an animation.
   *
   * @param left The left position in pixels of the scroll target.
   * @param top The top position in pixels of the scroll target.
   * @param page The target page.
   * @param newZoom The target zoom.
   * @param duration The duration of the animation.
   */
  public void scrollToPageAnimated(int left, int top, @IntRange(from = 0) int page, float newZoom, long duration) {
    // The animation always starts after a fixed delay of 500 ms.
    animateZoomAndScrollTo(left, top, page, newZoom, duration, 500L);
  }

  public abstract boolean computeScroll();

  public abstract boolean handleDown();

  public abstract boolean isScrollAnimating();

  @IntRange(from = 0)
  public abstract int getCurrentPage();

  public abstract void setCurrentPage(@IntRange(from = 0) int page);

  public abstract float getPageScale(@IntRange(from = 0) int page);

  public abstract int getPageScrollX(@IntRange(from = 0) int page);

  public abstract int getPageScrollY(@IntRange(from = 0) int page);

  public abstract Size getPageSize(@IntRange(from = 0) int page);

  public abstract int getPageLeft(@IntRange(from = 0) int page);

  public abstract int getPageTop(@IntRange(from = 0) int page);

  public abstract int getHorizontalScrollRange();

  public abstract int getVerticalScrollRange();

  public abstract int getHorizontalScrollOffset();

  public abstract int getVerticalScrollOffset();

  public abstract int getMaxScrollPositionY();

  public abstract int getMaxScrollPositionX();

  public abstract boolean updateZoom(float scale, float focusX, float focusY);

  public abstract boolean handleDoubleTap(int x, int y);

  public abstract boolean handleScroll(int dx, int dy);

  public abstract boolean handleFling(int velocityX, int velocityY);

  public abstract void snapIntoPlace(boolean animated);

  public final Matrix getPageMatrix(@IntRange(from = 0) int page, @Nullable Matrix out) {
    if (out != null) {
      out.reset();
    } else {
      out = new Matrix();
    }

    final int py = getScaledPageHeight(page);
    // The scale maps the page height in PDF units to the scaled page height. The Y axis is flipped
    // and shifted by py so PDF's bottom-up coordinates map to top-down view coordinates; for
    // example, with py 1000 and a page height of 500, y 0 maps to 1000.
    final float scale = py / document.getPageSize(page).height;
    out.setScale(scale, -scale);
    out.postTranslate(0, py);
    return out;
  }

  protected final void enqueue(@NonNull final Runnable runnable) {
    pendingRunnables.add(runnable);
  }

  /** Refreshes the views that have been created for this page. */
  public abstract void refresh();

  protected final void scheduleDeferredUpdate() {
    // Any earlier timer is disposed first, so a burst of calls leads to a single refresh 50 ms
    // after the last one.
    if (scheduledUpdate != null && !scheduledUpdate.isDisposed()) {
      scheduledUpdate.dispose();
    }
    scheduledUpdate = delayTimer.subscribe(updateAction);
  }

  /**
   * Stores the focus state and enqueues scrolling to the focused area at the focus scale.
   *
   * @param pageFocusState The focus state to restore.
   */
  public void focusOn(@NonNull final PageFocusState pageFocusState) {
    focus = pageFocusState;
    // Jumps to the target page; the enqueued runnable then scrolls to the focused area.
    scrollToPage(pageFocusState.page, false);
    enqueue(new Runnable() {
      @Override
      public void run() {
        final PointF center = RectUtils.getCenter(pageFocusState.rect);
        MatrixUtils.mapPoint(center, getPageMatrix(pageFocusState.page, null));
        // The focus scale is absolute, so it is divided by the page's current scale. Dividing the
        // view size by that ratio gives the visible page area at the focus scale. For example,
        // 1000 px going from scale 1 to scale 2 gives a width of 500 and a half of 250.
        final float scale = pageFocusState.scale / getPageScale(pageFocusState.page);
        final int width = (int) (viewWidth / scale);
        final int height = (int) (viewHeight / scale);
        // Integer halves of the visible size at the focus scale.
        final float halfWidth = width / 2;
        final float halfHeight = height / 2;
        final RectF focusRect = new RectF(center.x - halfWidth, center.y - halfHeight,
            center.x + halfWidth, center.y + halfHeight);
        scrollRectToVisible(toViewRect(focusRect), pageFocusState.page, 0L);
        // Focus is only cleared if no newer focusOn call has replaced it in the meantime.
        if (focus == pageFocusState) {
          focus = null;
          view.notifyFocusRestored();
        }
      }
    });
  }

  protected abstract void scrollRectToVisible(@NonNull RectF outerRect, int pageIndex, long animationDuration);
}
