/*
 * Estimates the navigation bar's size in pixels. From API 23 it uses the decor view's stable
 * window insets; on older releases it uses framework dimension resources, with a library dimension
 * as the fallback. KeyboardUtils uses the result as its threshold for treating a screen gap as a
 * keyboard. A static initializer also records whether the system property for hardware keys is
 * set.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.pspdfkit.R;

import java.lang.reflect.Method;

public final class NavigationBarUtils {
    @Nullable
    private static Boolean hasHardwareKeys;

    static {
        // The property is read through reflection. Any failure leaves mainKeys null, and so does
        // hasHardwareKeys: "1" maps to true, "0" to false, and anything else to null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String mainKeys = null;
            try {
                @SuppressLint("PrivateApi") Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
                Method get = SystemProperties.getDeclaredMethod("get", String.class);
                get.setAccessible(true);
                mainKeys = (String) get.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable ignored) {
            }
            if ("1".equals(mainKeys)) {
                hasHardwareKeys = true;
            } else if ("0".equals(mainKeys)) {
                hasHardwareKeys = false;
            } else {
                hasHardwareKeys = null;
            }
        }
    }

    public static boolean isTablet(Context context) {
        // If the smallest screen is over this height we consider it a tablet.
        final int SMALLEST_SCREEN_WIDTH_DP = 600;
        // True when the smallest width is at least 600 dp, or whenever the device is not
        // landscape. Every portrait device therefore takes the bottom-inset branch in
        // getNavigationBarHeight.
        return getSmallestScreenWidthDp(context) >= SMALLEST_SCREEN_WIDTH_DP || !DeviceUtils.isLandscape(context);
    }

    /**
     * The smallest screen width regardless of current device rotation.
     */
    private static float getSmallestScreenWidthDp(Context context) {
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics metrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        // Uses the real display size where available, so the result does not depend on rotation.
        // For example, 1080 x 1920 px at density 2.625 gives min(411.4, 731.4) = 411.4 dp.
        return Math.min(metrics.widthPixels / metrics.density, metrics.heightPixels / metrics.density);
    }

    /**
     * Returns the height of the navigation bar on devices covered by the navigation bar.
     */
    public static int getNavigationBarHeight(Activity activity) {
        int result = 0;

        // In the tablet case the bar is taken from the bottom stable inset. Otherwise the larger
        // of the left and right insets is used, which covers a bar placed at the side of the
        // screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Get the stable navigation bar insets.
            result = isTablet(activity)
                    ? activity.getWindow().getDecorView().getRootWindowInsets().getStableInsetBottom()
                    : Math.max(activity.getWindow().getDecorView().getRootWindowInsets().getStableInsetLeft(),
                    activity.getWindow().getDecorView().getRootWindowInsets().getStableInsetRight());
        } else {
            // Older API handling.
            final String name;
            // The resource name follows orientation and size. Landscape with a smallest width of
            // at least 600 dp reads the landscape height, smaller landscape screens read the bar
            // width, and portrait reads the normal height.
            if (DeviceUtils.isLandscape(activity)) {
                if (getSmallestScreenWidthDp(activity) >= 600) {
                    name = "navigation_bar_height_landscape";
                } else {
                    name = "navigation_bar_width";
                }
            } else {
                name = "navigation_bar_height";
            }
            final int id = activity.getResources().getIdentifier(name, "dimen", "android");
            if (id != 0) {
                result = activity.getResources().getDimensionPixelSize(id);
            }
            // An id of 0 means the framework has no such dimension; a found dimension of 0 is
            // treated the same way. Both fall back to the library's own dimension.
            if (result == 0) {
                result = activity.getResources().getDimensionPixelSize(R.dimen.pspdf__navigation_bar_height);
            }
        }

        return result;
    }
}
