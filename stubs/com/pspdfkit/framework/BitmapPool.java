// Stand-in for the PDF SDK's BitmapPool, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.graphics.Bitmap;

public class BitmapPool {
    public long poolHandle;
    public static boolean enabled;
    public static int bitmapHeight;
    public static int bitmapWidth;
    public boolean recycleAsync;
    public void setBitmapSize(int arg0, int arg1) { }
    public android.graphics.Bitmap obtainBitmap() { return null; }
    public void releaseBitmap(Bitmap arg0) { }
    public Bitmap obtainBitmap(int arg0, int arg1) { return null; }
    public void recycle(Bitmap arg0) { }
    public android.graphics.Bitmap obtain(int arg0, int arg1) { return null; }
}
