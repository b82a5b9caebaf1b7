// Stand-in for the PDF SDK's ImageRequest, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import com.pspdfkit.configuration.rendering.AnnotationRenderConfiguration;

public class ImageRequest {

    public static class ImageRequestBuilder {
        public ImageRequestBuilder(InternalDocument arg0, int arg1) { }
        public int fullPageWidth;
        public int fullPageHeight;
        public ImageRequestBuilder backgroundColor(int arg0) { return null; }
        public Integer tintColor;
        public ImageRequestBuilder highlightColor(int arg0) { return null; }
        public int regionOffsetX;
        public int regionOffsetY;
        public ImageRequestBuilder renderFlags(int arg0) { return null; }
        public ImageRequestBuilder priority(int arg0) { return null; }
        public void textColor(int arg0) { }
        public ImageRequestBuilder toGrayscale(boolean arg0) { return null; }
        public ImageRequestBuilder redactionPreviewEnabled(boolean arg0) { return null; }
        public ImageRequestBuilder bitmap(Bitmap arg0) { return null; }
        public ImageRequestBuilder invertColors(boolean arg0) { return null; }
        public ImageRequest build() { return null; }
        public ImageRequestBuilder bitmapWidth(int arg0) { return null; }
        public void renderConfiguration(AnnotationRenderConfiguration arg0) { }
        public void bitmapHeight(int arg0) { }
    }
}
