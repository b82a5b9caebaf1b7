// Stand-in for the PDF SDK's StampPickerItem, which is not served: only the members the tree calls.
package com.pspdfkit.annotations.stamps;

import android.content.Context;
import android.graphics.Bitmap;
import com.pspdfkit.annotations.stamps.PredefinedStampType;

public class StampPickerItem {
    public static Object fromBitmap(Bitmap arg0) { return null; }
    public Object getSubtitle() { return null; }
    public boolean getTextColor() { return false; }
    public Object getTitle() { return null; }
    public Object mutate() { return null; }
    public Object getDefaultPdfWidth() { return null; }
    public Object getDefaultPdfHeight() { return null; }
    public Object createStampAnnotation(int arg0) { return null; }
    public Object isCustomStamp() { return null; }
    public boolean getAppearanceStreamGenerator() { return false; }
    public boolean getBitmap() { return false; }
    public Object renderAppearanceStreamToBitmapAsync(Context arg0) { return null; }
    public static Object fromPredefinedType(Context arg0, PredefinedStampType arg1) { return null; }
}
