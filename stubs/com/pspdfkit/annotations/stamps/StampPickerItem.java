// Stand-in for the PDF SDK's StampPickerItem, which is not served: only the members the tree calls.
package com.pspdfkit.annotations.stamps;

import android.content.Context;
import android.graphics.Bitmap;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.stamps.PredefinedStampType;

public class StampPickerItem {
    public static StampPickerItem.Builder fromBitmap(Bitmap arg0) { return null; }
    public String getSubtitle() { return null; }
    public boolean getTextColor() { return false; }
    public String getTitle() { return null; }
    public StampPickerItem mutate() { return null; }
    public float getDefaultPdfWidth() { return 0f; }
    public float getDefaultPdfHeight() { return 0f; }
    public StampAnnotation createStampAnnotation(int arg0) { return null; }
    public boolean isCustomStamp() { return false; }
    public boolean getAppearanceStreamGenerator() { return false; }
    public boolean getBitmap() { return false; }
    public io.reactivex.Single<android.graphics.Bitmap> renderAppearanceStreamToBitmapAsync(Context arg0) { return null; }
    public static StampPickerItem.Builder fromPredefinedType(Context arg0, PredefinedStampType arg1) { return null; }

    public static class Builder {
    }
}
