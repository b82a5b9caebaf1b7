/*
 * Reads the status bar height and visibility from an activity's decor view, and manages immersive
 * locks on the FullscreenController registered for that activity. Insets come from the stable
 * insets on API 23 and later. They fall back to the system window insets, then to the visible
 * display frame. getHelper finds the controller through the activity registry's weak references,
 * and addListener and removeListener act on it only when it is found.
 */
package com.pspdfkit.framework;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import java.lang.ref.WeakReference;
import java.util.Map;

public final class StatusBarUtils {

    public static int getStatusBarHeight(@NonNull Activity activity) {
        // Try first to use the stable insets. These won't change / influence the layout.
        // If the stable insets are not available, fall back to the system window insets.
        Rect insets = getStableInsetsRect(activity);
        // Stable insets are null below API 23 or when the decor view has no root insets. System
        // window insets never come back null, because the visible frame fallback always builds a
        // rect.
        if (insets == null) {
            insets = getSystemWindowInsetsRect(activity);
        }

        // Never return a negative height.
        return Math.max(0, insets.top);
    }

    public static int getStatusBarHeightIfVisible(@NonNull Activity activity) {
        // Visibility is read from the SYSTEM_UI_FLAG_FULLSCREEN bit of the decor view flags. When
        // that bit is set, the height is reported as 0.
        if (isStatusBarVisible(activity)) {
            return getStatusBarHeight(activity);
        }
        return 0;
    }

    public static int getSystemUiFlags(@NonNull Activity activity) {
        return activity.getWindow().getDecorView().getSystemUiVisibility();
    }

    @NonNull
    private static Rect getSystemWindowInsetsRect(@NonNull Activity activity) {
        Rect insets = null;
        final View root = activity.getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final WindowInsets windowInsets = root.getRootWindowInsets();
            if (windowInsets != null) {
                insets = new Rect(
                        windowInsets.getSystemWindowInsetLeft(),
                        windowInsets.getSystemWindowInsetTop(),
                        windowInsets.getSystemWindowInsetRight(),
                        windowInsets.getSystemWindowInsetBottom());
            }
        }
        if (insets == null) {
            // Derive the insets from the visible display frame of the decor view.
            final int width = root.getWidth();
            final int height = root.getHeight();
            final Rect r = new Rect();
            root.getWindowVisibleDisplayFrame(r);

            // Each side's inset is the gap between the decor view and its visible frame. For a
            // 1080 x 1920 decor view with frame (0, 63, 1080, 1794), the insets are (0, 63, 0,
            // 126). Right and bottom are clamped at 0.
            insets = new Rect(r.left, r.top, Math.max(0, width - r.right), Math.max(0, height - r.bottom));
        }
        return insets;
    }

    private static boolean isStatusBarVisible(@NonNull Activity activity) {
        return (getSystemUiFlags(activity) & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
    }

    @Nullable
    private static Rect getStableInsetsRect(@NonNull Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (windowInsets != null) {
                return new Rect(
                        windowInsets.getStableInsetLeft(),
                        windowInsets.getStableInsetTop(),
                        windowInsets.getStableInsetRight(),
                        windowInsets.getStableInsetBottom());
            }
        }
        return null;
    }

    @UiThread
    public static void removeListener(@NonNull Context context, @NonNull FullscreenController.ImmersiveLock lock) {
        FullscreenController helper = getHelper(context);
        if (helper != null) {
            helper.releaseLock(lock);
        }
    }

    @Nullable
    public static FullscreenController getHelper(@NonNull final Context context) {
        Activity activity = UiUtils.getActivity(context);
        FullscreenController helper = null;
        if (activity != null) {
            Object instance = null;
            // The registry maps each activity to a map from class to weakly held instance. A
            // missing activity entry or class entry leaves the result null.
            Map<Class, WeakReference<Object>> instances = Instance.getActivityRegistry().objectsByActivity.get(activity);
            if (instances != null) {
                WeakReference<Object> reference = instances.get(FullscreenController.class);
                if (reference != null) {
                    Object referenced = reference.get();
                    if (referenced != null) {
                        instance = referenced;
                    } else {
                        // The referenced controller was garbage collected.
                        instances.remove(FullscreenController.class);
                    }
                }
            }
            helper = (FullscreenController) instance;
        }
        return helper;
    }

    @Nullable
    @UiThread
    public static FullscreenController.ImmersiveLock addListener(@NonNull final Context context, @Nullable final FullscreenController.ImmersiveLock lock) {
        FullscreenController helper = getHelper(context);
        if (helper != null) {
            // The new lock is added before the old one is released, so the controller holds at
            // least one lock throughout the swap.
            FullscreenController.ImmersiveLock newLock = new FullscreenController.ImmersiveLock();
            helper.locks.add(newLock);
            // System UI is shown only when it is currently hidden.
            if (!helper.callbacks.isSystemUiVisible()) {
                helper.showSystemUi();
            }
            if (lock != null) {
                helper.releaseLock(lock);
            }
            return newLock;
        }
        // When no controller is registered for the activity, the caller's old lock is left
        // untouched and null is returned.
        return null;
    }
}
