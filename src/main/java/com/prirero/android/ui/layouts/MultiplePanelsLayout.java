/*
 * Outer sliding pane holding the navigation container and a nested SecondSlidingPane, deciding
 * which touches may drag it. onFinishInflate looks up both frames and the inner pane and opens
 * both panes, and the touch methods rely on those fields being set. Interception keeps the
 * library's decision only for touches over the navigation container and not over the inner frame,
 * with a narrow strip when the inner pane is open and a pager is present. Touches in the toolbar's
 * height band are not handled here.
 */
package com.prirero.android.ui.layouts;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.prirero.android.R;
import com.prirero.android.utils.PrireRoLog;

public class MultiplePanelsLayout extends SlidingPaneLayout {

  private static final String TAG = MultiplePanelsLayout.class.getSimpleName();

  private RelativeLayout frame1;
  private RelativeLayout frame2;
  private SecondSlidingPane secondSlidingPane;

  /**
   * A view inside the navigation container carrying this tag switches shouldMoveFrame1 to the
   * narrow touch strip while the inner pane is open.
   */
  public static final String WITH_PAGER_TAG = "with_pager";

  /** Default listener, also notified of slides when an external listener is set */
  private SimplePanelSlideListener multiplePanelsListener = new SimplePanelSlideListener() {

    @Override
    public void onPanelClosed(View panel) {
      super.onPanelClosed(panel);
    }

    @Override
    public void onPanelOpened(View panel) {
      super.onPanelOpened(panel);
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
      super.onPanelSlide(panel, slideOffset);
    }
  };

  public MultiplePanelsLayout(Context context) {
    this(context, null);
  }

  @SuppressWarnings("UnusedDeclaration")
  public MultiplePanelsLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  @SuppressWarnings("UnusedDeclaration")
  public MultiplePanelsLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * The open pane uses the full drawer width and the closed pane the smaller close margin; callers
   * subtract it from x to test positions past the menu.
   */
  private float getMenuWidth() {
    if (isOpen()) return getResources().getDimension(R.dimen.menudrawer_size);
    else return getResources().getDimension(R.dimen.multi_panel_menu_close_margin);
  }

  /**
   * Only y is checked, so the whole width of the toolbar's height band counts; the toolbar is
   * looked up on every call.
   */
  private boolean isMainToolbarUnder(int y) {
    FrameLayout toolbar = findViewById(R.id.action_bar_height);
    return y >= 0 && y < toolbar.getHeight();
  }

  private boolean isViewUnder(View view, int x, int y) {
    if (view == null) return false;

    return (
      x >= view.getLeft() &&
      x < view.getRight() &&
      y >= view.getTop() &&
      y < view.getBottom()
    );
  }

  /**
   * Example with a 240 menu width and a 40 touch area, inner pane open and a pager present: x 260
   * gives effectiveX 20 and returns true, x 300 gives 60 and returns false; both bounds are
   * exclusive.
   */
  private boolean shouldMoveFrame1(int x, int y) {
    if (!isViewUnder(frame1, x, y) || isViewUnder(frame2, (int) (x - getMenuWidth()), y)) return false;

    if (secondSlidingPane.isOpen()) { // do not catch event on overlay if has pager
      boolean hasPager = frame1.findViewWithTag(WITH_PAGER_TAG) != null;

      if (!hasPager) return true;

      float effectiveX = x - getMenuWidth();
      return (
        effectiveX > 0 && effectiveX < getResources().getDimension(R.dimen.multi_panel_touch_area)
      );
    }
    return true;
  }

  /**
   * The inner pane's fade is set transparent so sliding it draws no tint over the content below.
   */
  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    frame1 = findViewById(R.id.nav_container);
    frame2 = findViewById(R.id.frame2);
    secondSlidingPane = findViewById(R.id.sliding_pane_navs);

    secondSlidingPane.setSliderFadeColor(Color.TRANSPARENT);

    openPane();
    secondSlidingPane.openPane();
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // The result can only go from true to false, so a touch the library declines is never claimed
    // here.
    boolean supInterceptTouchEvent = super.onInterceptTouchEvent(event);

    if (supInterceptTouchEvent && !shouldMoveFrame1((int) event.getX(), (int) event.getY()))
      supInterceptTouchEvent = false;
    return supInterceptTouchEvent;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (isMainToolbarUnder((int) event.getY())) {
      return false;
    }

    // super can throw IllegalArgumentException; log it and ignore the event
    try {
      return super.onTouchEvent(event);
    } catch (IllegalArgumentException e) {
      PrireRoLog.w(TAG, e.getMessage());
      return false;
    }
  }

  /**
   * A null listener restores the default one; otherwise open and close events go only to the given
   * listener, while slides go to the default listener first and then to it.
   */
  @Override
  public void setPanelSlideListener(final PanelSlideListener listener) {

    if (listener == null) {
      super.setPanelSlideListener(multiplePanelsListener);
    } else {
      super.setPanelSlideListener(
        new PanelSlideListener() {

          @Override
          public void onPanelClosed(View panel) {
            listener.onPanelClosed(panel);
          }

          @Override
          public void onPanelOpened(View panel) {
            listener.onPanelOpened(panel);
          }

          @Override
          public void onPanelSlide(View panel, float slideOffset) {
            multiplePanelsListener.onPanelSlide(panel, slideOffset);
            listener.onPanelSlide(panel, slideOffset);
          }
        }
      );
    }
  }
}
