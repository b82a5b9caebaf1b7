// Stand-in for the PDF SDK's StampPreviewDrawable, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pspdfkit.annotations.StampAnnotation;

public class StampPreviewDrawable extends android.graphics.drawable.Drawable {
    public StampPreviewDrawable(Context arg0, StampAnnotation arg1) { }
    public void setSize(int arg0, int arg1) { }
    @Override
    public void draw(@NonNull android.graphics.Canvas canvas) {
    }
    @Override
    public void setAlpha(int alpha) {
    }
    @Override
    public void setColorFilter(@Nullable android.graphics.ColorFilter colorFilter) {
    }
    @Override
    public int getOpacity() {
        return android.graphics.PixelFormat.TRANSLUCENT;
    }
}
