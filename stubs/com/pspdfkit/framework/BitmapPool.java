// Stand-in for the PDF SDK's BitmapPool, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

public class BitmapPool {
    public boolean poolHandle;
    public static boolean enabled;
    public static boolean bitmapHeight;
    public static Object bitmapWidth;
    public boolean recycleAsync;
}
