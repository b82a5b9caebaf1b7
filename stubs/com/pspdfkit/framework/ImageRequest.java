// Stand-in for the PDF SDK's ImageRequest, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

public class ImageRequest {

    public static class ImageRequestBuilder {
        public ImageRequestBuilder(InternalDocument arg0, int arg1) { }
        public Object fullPageWidth;
        public Object fullPageHeight;
        public ImageRequestBuilder backgroundColor(int arg0) { return null; }
        public Object tintColor;
        public ImageRequestBuilder highlightColor(int arg0) { return null; }
        public Object regionOffsetX;
        public Object regionOffsetY;
        public ImageRequestBuilder renderFlags(int arg0) { return null; }
        public ImageRequestBuilder priority(int arg0) { return null; }
        public void textColor(int arg0) { }
        public ImageRequestBuilder toGrayscale(boolean arg0) { return null; }
        public ImageRequestBuilder redactionPreviewEnabled(boolean arg0) { return null; }
    }
}
