// Stand-in for the PDF SDK's UiUtils, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/** UI helpers. */
public final class UiUtils {
    private UiUtils() {
    }

    public static int dpToPx(@NonNull Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    @Nullable
    public static Activity getActivity(@Nullable Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Nullable
    public static Activity getActivityFromView(@NonNull View view) {
        return getActivity(view.getContext());
    }

    @Nullable
    public static Drawable loadDrawable(@NonNull Context context, @DrawableRes int resourceId) {
        return resourceId == 0 ? null : ContextCompat.getDrawable(context, resourceId);
    }

    @Nullable
    public static Drawable loadTintedDrawable(@NonNull Context context, @DrawableRes int resourceId, @ColorInt int color) {
        return tintDrawable(loadDrawable(context, resourceId), color);
    }

    @Nullable
    public static Drawable tintDrawable(@Nullable Drawable drawable, @ColorInt int color) {
        if (drawable == null) {
            return null;
        }
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_IN);
        return wrapped;
    }

    public static boolean isTouchSlopExceeded(@NonNull Context context, float startX, float startY, float endX, float endY) {
        int slop = ViewConfiguration.get(context).getScaledTouchSlop();
        float dx = endX - startX;
        float dy = endY - startY;
        return dx * dx + dy * dy > slop * slop;
    }

    public static boolean isPointInView(@NonNull View view, @NonNull MotionEvent event) {
        return event.getX() >= 0 && event.getY() >= 0 && event.getX() < view.getWidth() && event.getY() < view.getHeight();
    }

    public static void setRoundedBackground(@NonNull View view, @ColorInt int color, @NonNull float[] radii) {
        ViewBackgroundUtils.setRoundedBackground(view, color, radii);
    }

    /** Runs the listener on the next global layout only. */
    public static void addOnGlobalLayoutListenerOnce(@NonNull final View view, @NonNull final ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                listener.onGlobalLayout();
            }
        });
    }
}
