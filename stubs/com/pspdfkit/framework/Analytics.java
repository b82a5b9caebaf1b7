// Stand-in for the PDF SDK's Analytics, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.content.Context;

public class Analytics {
    public static Object getInstance() { return null; }
    public static void ensureInitialized() { }
    public static void getConfig() { }
    public static Object getBitmapPool() { return null; }
    public static boolean getSystemFontManager() { return false; }
    public static Context getContext() { return null; }
    public static Object getThreadPool() { return null; }
    public static Object getFeatures() { return null; }
    public static Object getClient() { return null; }
    public static Object getLicenseFeatures() { return null; }
    public static Object getAnalyticsClient() { return null; }
    public static RenderCache getRenderCache() { return null; }
    public static Object getExecutor() { return null; }
    public boolean hasFormsFeature() { return false; }
    public static Object getThreadingProvider() { return null; }
    public static void onThumbnailRequested() { }
    public static Object getFontManager() { return null; }
}
