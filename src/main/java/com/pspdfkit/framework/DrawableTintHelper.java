package com.pspdfkit.framework;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.pspdfkit.R;

/**
 * Helper class to work with drawables. This class can be used to tint drawables.
 */
public final class DrawableTintHelper {
  /**
   * Convert dp to px.
   */
  public static int dpToPx(@NonNull Context context, final int dp) {
    // The result is truncated toward zero, so 1.5 px becomes 1 px and anything under 1 px becomes
    // 0.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
  }

  /**
   * Same conversion without truncation, for callers that need sub-pixel precision.
   */
  public static float dpToPxFloat(@NonNull Context context, final float dp) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
  }

  /**
   * Load a drawable by its resource id if the id is not zero, else return null.
   */
  @Nullable
  public static Drawable loadDrawable(final Context context, final int resourceId) {
    if (resourceId == 0) {
      return null;
    }

    final Drawable drawable = AppCompatResources.getDrawable(context, resourceId);
    if (drawable == null) {
      return null;
    }
    // Mutating first keeps the tint from changing the shared instance other users of the same
    // resource get.
    return DrawableCompat.wrap(drawable.mutate());
  }

  /**
   * Load the drawable for the given drawable resource id and tint it with the given color,
   * if the drawable id is not zero.
   *
   * @param context Context that is used to load the drawable.
   */
  @Nullable
  public static Drawable loadTintedDrawable(final Context context, final int drawableId, final int color) {
    if (drawableId == 0) {
      return null;
    }

    final Drawable drawable = AppCompatResources.getDrawable(context, drawableId);
    if (drawable == null) {
      return null;
    }

    // Mutating first keeps the tint local to this drawable instead of every user of the resource.
    return tintDrawable(drawable.mutate(), color);
  }

  /**
   * Retrieves a drawable from the given view's background and tints it. The tinted background will be set back
   * to the view.
   *
   * @param view The view which background you want to modify.
   * @param color The color you want to tint the background with.
   */
  public static void tintBackground(@NonNull View view, @ColorInt int color) {
    // A view without a background passes null into tintDrawable, which is marked as requiring a
    // non-null drawable.
    final Drawable oldBackground = view.getBackground();
    final Drawable newBackground = tintDrawable(oldBackground, color);
    ViewCompat.setBackground(view, newBackground);
  }

  /**
   * Convenience method that tints the compound drawables of all four sides of a TextView.
   *
   * @param view The view which compound drawables you want to modify.
   * @param color The color to tint the drawables with.
   */
  public static void tintCompoundDrawables(@NonNull TextView view, @ColorInt int color) {
    // We get the compound drawables in this order: start, top, end, bottom.

    final Drawable[] compoundDrawables = TextViewCompat.getCompoundDrawablesRelative(view);
    // Only non-null sides are tinted; null sides are passed back as null so they stay empty.
    for (int i = 0; i < 4; ++i) {
      if (compoundDrawables[i] != null) {
        compoundDrawables[i] = tintDrawable(compoundDrawables[i], color);
      }
    }
    // Setting with intrinsic bounds resizes each drawable to its own size, replacing any bounds
    // set before.
    TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(view, compoundDrawables[0], compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
  }

  @NonNull
  public static Drawable tintDrawable(@NonNull Drawable drawable, int color) {
    // Tinting is applied to the wrapped drawable, so callers must use the returned instance, not
    // the argument.
    drawable = DrawableCompat.wrap(drawable);
    DrawableCompat.setTint(drawable, color);
    return drawable;
  }

  @NonNull
  public static Drawable tintDrawableWithMode(@NonNull Drawable drawable, int color, @Nullable PorterDuff.Mode mode) {
    drawable = tintDrawable(drawable, color);
    // A null mode is passed through to DrawableCompat unchanged.
    DrawableCompat.setTintMode(drawable, mode);
    return drawable;
  }

  public static boolean isRtl(@Nullable Context context) {
    // A null context counts as left-to-right.
    return context != null && context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
  }

  @Nullable
  public static Activity getActivity(@NonNull Context context) {
    // Walks the wrapper chain; a context that is not a ContextWrapper ends the search with null.
    while (context instanceof ContextWrapper) {
      if (context instanceof Activity) {
        return (Activity) context;
      }
      context = ((ContextWrapper) context).getBaseContext();
    }
    return null;
  }

  /** Returns the fragment manager of the activity of the given context, if it is a FragmentActivity. */
  @Nullable
  public static FragmentManager getFragmentManager(@NonNull final Context context) {
    final Activity activity = getActivity(context);
    // Activities that are not FragmentActivity have no support fragment manager, so null is
    // returned.
    if (activity != null && activity instanceof FragmentActivity) {
      final FragmentActivity fragmentActivity = (FragmentActivity) activity;
      return fragmentActivity.getSupportFragmentManager();
    }
    return null;
  }

  /**
   * Returns the defined default text size (in px) for the given context.
   */
  public static int defaultTextSizePx(@NonNull Context context) {
    // 16 sp, scaled by the user's font size setting and truncated to whole pixels.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics());
  }

  public static void addOnGlobalLayoutListenerOnce(@NonNull final View view, @NonNull final ViewTreeObserver.OnGlobalLayoutListener listener) {
    view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public final void onGlobalLayout() {
        // Removing before calling the listener means it runs exactly once, even if it triggers
        // another layout.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        listener.onGlobalLayout();
      }
    });
  }

  @UiThread
  public static boolean dispatchTouchEventWithOffset(@NonNull View view, @NonNull MotionEvent motionEvent) {
    // Make sure that we have a parent view.
    if (view.getParent() == null) {
      return false;
    }

    // Keep the parent from intercepting the gesture that starts with this down event.
    if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
      // The disallow request lasts for the rest of the gesture, so it is only needed on the down
      // event.
      view.getParent().requestDisallowInterceptTouchEvent(true);
    }

    // Moves the event from the parent's coordinates into the view's own, since the view expects
    // local coordinates.
    final float offsetX = -view.getLeft(), offsetY = -view.getTop();
    motionEvent.offsetLocation(offsetX, offsetY);
    final boolean handled = view.dispatchTouchEvent(motionEvent);
    // The event is restored afterwards because the caller may keep dispatching the same instance.
    motionEvent.offsetLocation(-offsetX, -offsetY);

    return handled;
  }

  /**
   * Perform a cross fade animation of the old background, and the given new background.
   */
  public static void crossfadeBackground(@NonNull View view, @NonNull Drawable newBackground) {
    // If no background is defined, take a transparent one.
    Drawable background = view.getBackground();
    // TransitionDrawable needs two layers, so a missing background becomes transparent to fade
    // from.
    if (background == null) {
      background = new ColorDrawable(Color.TRANSPARENT);
    }

    final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] {background, newBackground});
    // Fades over 300 ms from the old background to the new one.
    transitionDrawable.startTransition(300);
    ViewCompat.setBackground(view, transitionDrawable);
  }

  @NonNull
  public static GradientDrawable createGradient(final GradientDrawable.Orientation orientation) {
    // Fades from a translucent grey (alpha 70 of 255) to fully transparent along the given
    // orientation.
    return new GradientDrawable(orientation, new int[]{Color.argb(70, 80, 80, 80), Color.TRANSPARENT});
  }

  public static void setRoundedBackground(@NonNull final View view, @ColorInt final int color, @NonNull float[] radius) {
    final GradientDrawable gradientDrawable = new GradientDrawable();
    gradientDrawable.setShape(GradientDrawable.RECTANGLE);
    // GradientDrawable expects eight values, an x and y radius for each corner.
    gradientDrawable.setCornerRadii(radius);
    gradientDrawable.setColor(color);
    ViewCompat.setBackground(view, gradientDrawable);
  }

  public static boolean isTouchSlopExceeded(@NonNull final Context context, final int startX, final int startY, final int currentX, final int currentY) {
    // Euclidean distance; for example a move of 3 px by 4 px is 5 px, compared to the scaled slop.
    return (Math.sqrt(Math.pow(currentY - startY, 2) + Math.pow(currentX - startX, 2)) > ViewConfiguration.get(context).getScaledTouchSlop());
  }

  public static void addFooterViews(@NonNull final ListView listView, @NonNull View footerButton) {
    // An empty selectable footer is added before the non-selectable footer view.
    final View footerView = new View(listView.getContext());
    // Zero height, so the selectable footer takes no space.
    footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
    listView.addFooterView(footerView, null, true);
    listView.addFooterView(footerButton, null, false);
  }

  public static void setInsetBackground(@NonNull Dialog dialog) {
    if (dialog.getWindow() == null) {
      return;
    }
    final int paddingPx = dialog.getContext().getResources().getDimensionPixelOffset(R.dimen.pspdf__alert_dialog_inset);

    GradientDrawable backgroundDrawable = new GradientDrawable();
    backgroundDrawable.setColor(Color.TRANSPARENT);
    backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
    backgroundDrawable.setCornerRadius(0f);

    // Insets the same on all four sides, leaving a transparent margin around the dialog content.
    InsetDrawable inset = new InsetDrawable(backgroundDrawable, paddingPx, paddingPx, paddingPx, paddingPx);
    dialog.getWindow().setBackgroundDrawable(inset);
  }

  @NonNull
  public static Activity getActivityFromView(@NonNull View view) {
    Context context = view.getContext();
    while (context instanceof ContextWrapper) {
      if (context instanceof Activity) {
        return (Activity) context;
      }
      context = ((ContextWrapper) context).getBaseContext();
    }
    // Unlike getActivity, a view with no activity in its context chain is an error here.
    throw new IllegalStateException("Can't retrieve activity from view context.");
  }

  /**
   * Returns whether the passed MotionEvent is inside the view bounds.
   */
  public static boolean isPointInView(final @NonNull View view, final @NonNull MotionEvent ev) {
    final float x = ev.getX(), y = ev.getY();
    // Compares against the view's position in its parent, so the event must be in parent
    // coordinates; right and bottom edges are exclusive.
    return x >= view.getLeft() && x < view.getRight() && y >= view.getTop() && y < view.getBottom();
  }
}
