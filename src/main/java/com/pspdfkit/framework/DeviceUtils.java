package com.pspdfkit.framework;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.app.ActivityManagerCompat;

import com.facebook.device.yearclass.YearClass;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.page.PageLayoutMode;
import com.pspdfkit.configuration.page.PageScrollMode;
import com.pspdfkit.document.PdfDocument;

import java.io.File;

/**
 * Device related utils.
 */
public final class DeviceUtils {

    /**
     * Whether device is in landscape mode.
     *
     * @param context Context to use for checking.
     * @return true if device is in landscape mode.
     */
    public static boolean isLandscape(@NonNull final Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Whether device is a wide screen device.
     *
     * @param context Context to use for checking.
     * @return true if device is a wide screen device.
     */
    public static boolean isWideScreen(@NonNull final Context context) {
        return hasMinScreenDp(context, 540);
    }

    /**
     * Whether device is a low memory device.
     *
     * @param context Context to use for checking.
     * @return true if device is a low memory device.
     */
    public static boolean isLowMemoryDevice(@NonNull final Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The system low-RAM flag is checked first. The heap-size check below only runs when that
        // flag is not set.
        if (ActivityManagerCompat.isLowRamDevice(activityManager)) return true;

        // Fallback check. If there is not enough memory for the heap of the app,
        // treat it as a low memory device, too.
        final long maxMem = Runtime.getRuntime().maxMemory() / (1024 * 1024);
        // maxMem is in MiB. Any heap limit under 96 MiB counts as low memory, whatever the device
        // class.
        if (maxMem < 96) {
            // Build fingerprints starting with "generic" are treated as emulators here, so the
            // warning only goes to emulator logs. It does not change the result.
            if (Build.FINGERPRINT.startsWith("generic")) {
                Logger2.log(Log.ASSERT, "PSPDFKit.Device", "================ WARNING - Heap size in your emulator is set "
                        + "unrealistically low and might cause OOM issues which will not appear "
                        + "on actual devices. ================");
            }
            return true;
        }
        return false;
    }

    /**
     * Whether application manifest allows large heap for the application.
     *
     * @param context Context to use for checking.
     * @return true if large heap is allowed.
     */
    public static boolean hasLargeHeap(@NonNull final Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
    }

    /**
     * Whether device app is debuggable.
     *
     * @param context Context to use for checking.
     * @return true if application is marked as debuggable.
     */
    public static boolean isDebuggable(@NonNull final Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Computed once and cached for the process. Later calls ignore their context argument, even if
     * the display changes.
     */
    private static Integer maxBitmapPixels;

    /**
     * Returns maximum allowed size (in pixels) for a bitmap image of the device.
     *
     * @param context Context to use for checking.
     * @return maximum allowed bitmap size.
     */
    @NonNull
    public static int getMaxBitmapPixels(@NonNull final Context context) {
        if (maxBitmapPixels != null) {
            return maxBitmapPixels;
        }
        try {
            // This probes whether the YearClass library is on the classpath. If it is missing, the
            // ClassNotFoundException leads to the fixed fallback instead of a linkage error at
            // YearClass.get.
            Class.forName("com.facebook.device.yearclass.YearClass");
            final int yearClass = YearClass.get(context);
            // Whether the screen size is xlarge.
            final boolean isHiresScreen = (context.getResources().getConfiguration()
                    .screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                    Configuration.SCREENLAYOUT_SIZE_XLARGE;
            final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Higher year classes allow bigger caps. Within each class the cap is min(screen
            // pixels, class limit). For example, a 1920×1080 screen in class 2013 gives 2,073,600,
            // which is under 2048×1152 = 2,359,296.
            if (yearClass >= YearClass.CLASS_2014) {
                // Cap xlarge screens at ~4 MPix
                if (isHiresScreen && metrics.widthPixels * metrics.heightPixels >= 4 * 1024 * 1024) {
                    maxBitmapPixels = 4 * 1024 * 1024;
                } else {
                    // Everything else uses the screen size
                    maxBitmapPixels = metrics.widthPixels * metrics.heightPixels;
                }
            } else if (yearClass >= YearClass.CLASS_2013) {
                // Allow tablets and phones up to ~2.3MPix (2048x1152)
                if (metrics.widthPixels * metrics.heightPixels >= 2048 * 1152) {
                    maxBitmapPixels = 2048 * 1152;
                } else {
                    // Everything else up to ~2.3 MPix
                    maxBitmapPixels = metrics.widthPixels * metrics.heightPixels;
                }
            } else if (yearClass >= YearClass.CLASS_2012) {
                // Allow tablets up to ~1MPix (1024x1024)
                if (metrics.widthPixels * metrics.heightPixels >= 1024 * 1024) {
                    maxBitmapPixels = 1024 * 1024;
                } else {
                    // Everything else up to ~1MPix
                    maxBitmapPixels = metrics.widthPixels * metrics.heightPixels;
                }
            } else {
                // Allow older devices up to 0.25 MPix (512x512)
                maxBitmapPixels = 512 * 512;
            }
        } catch (ClassNotFoundException e) {
            // Just in case fall back to a safe value.
            maxBitmapPixels = 1024 * 1024;
        }
        return maxBitmapPixels;
    }

    /**
     * Cached after the first call. Tests can reset it to force a new check.
     */
    @VisibleForTesting
    static Boolean highEndDevice;

    /**
     * Whether device is highly capable of running modern software.
     *
     * @param context Context to use for checking.
     * @return true if device is highly capable.
     */
    @NonNull
    public static boolean isHighEndDevice(@NonNull final Context context) {
        if (highEndDevice != null) {
            return highEndDevice;
        }
        try {
            Class.forName("com.facebook.device.yearclass.YearClass");
            // Detect 2013+ devices which are usually high end devices
            final int deviceYear = YearClass.get(context);
            // This path trusts YearClass alone and does not read the memory info.
            highEndDevice =  deviceYear >= YearClass.CLASS_2013;
        } catch (ClassNotFoundException e) {
            // Class was not linked fallback to TotalMemory check.
            highEndDevice = false;
            // The fallback starts from false, so a missing ActivityManager leaves the device
            // classed as not high end.
            final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                final ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memInfo);
                // Devices with 2GB or more RAM considered high end
                highEndDevice = memInfo.totalMem >= 2L * 1024L * 1024L * 1024L;
            }
        }
        return highEndDevice;
    }

    /**
     * Calculate if the current configuration is a dual page layout.
     */
    public static boolean isDualPageLayout(@NonNull final Context context, @Nullable final PdfDocument document,
                                            @NonNull final PdfConfiguration configuration) {
        // Dual pages only apply in per-page scrolling. Continuous scrolling always gives false.
        if (configuration.getScrollMode() == PageScrollMode.PER_PAGE) {
            // A null document counts as multi-page, so the layout can be decided before a document
            // is loaded.
            final boolean isDocumentWithMultiplePages = document == null || document.getPageCount() > 1;
            final boolean isDoubleScrollingMode = configuration.getLayoutMode() == PageLayoutMode.DOUBLE;
            final boolean isLayoutAutoAndLandscapeAndWideScreenMode = (DeviceUtils.isLandscape(context) && DeviceUtils.isWideScreen(context)) &&
                    configuration.getLayoutMode() == PageLayoutMode.AUTO;

            return isDocumentWithMultiplePages &&
                    (isDoubleScrollingMode || isLayoutAutoAndLandscapeAndWideScreenMode);
        }
        return false;
    }

    /**
     * Returns supported ABIs by this device.
     *
     * @return {@code Build.SUPPORTED_ABIS} on API 21+ or {@code new String[] {Build.CPU_ABI, Build.CPU_ABI2}}.
     */
    @TargetApi(21)
    public static String[] getSupportedAbis() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return Build.SUPPORTED_ABIS;
        }
        // noinspection deprecation
        return new String[]{Build.CPU_ABI, Build.CPU_ABI2};
    }

    /**
     * Whether we run on Chrome OS.
     *
     * @return {@code true} if we run on Chrome OS.
     */
    public static boolean isChromeOs() {
        // ARC apps on Chrome OS report Build.DEVICE with a *_cheets suffix
        boolean isChromeOS;
        // The match requires at least one character before the suffix, so the bare string
        // "_cheets" does not count.
        isChromeOS = Build.DEVICE != null && Build.DEVICE.matches(".+_cheets");
        return isChromeOS;
    }

    /**
     * Returns maximum memory that this device will give for the application heap.
     *
     * @return current maximum heap size.
     */
    public static long getMaxMemory() {
        return Runtime.getRuntime().maxMemory();
    }

    public static boolean hasMinScreenDp(@NonNull final Context context, final int minDp) {
        final DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Converting to dp divides raw pixels by density, and the cast truncates. For example,
        // 1080 px at density 3.0 gives 360 dp.
        final int widthDp = (int) (metrics.widthPixels / metrics.density);
        final int heightDp = (int) (metrics.heightPixels / metrics.density);
        // The shorter side is used, so the answer does not change with rotation. For example,
        // 360×640 dp fails the 540 check.
        return Math.min(widthDp, heightDp) >= minDp;
    }

    @Nullable
    public static File getSystemFallbackFont() {
        final File fallbackFont = new File("/system/fonts/DroidSans.ttf");
        // Returns null when the file is missing, so callers must handle having no fallback font.
        if (fallbackFont.exists()) {
            return fallbackFont;
        }
        return null;
    }
}
