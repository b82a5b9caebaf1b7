// Stand-in for the PDF SDK's ImageRequest, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

/** A tile request: a region of the page at a full page size, drawn from the page's origin. */
public class ImageRequest extends FullPageRenderRequest {
    public final int fullPageWidth;
    public final int fullPageHeight;
    public final int regionOffsetX;
    public final int regionOffsetY;

    ImageRequest(@NonNull ImageRequestBuilder builder) {
        super(builder);
        this.fullPageWidth = builder.fullPageWidth;
        this.fullPageHeight = builder.fullPageHeight;
        this.regionOffsetX = builder.regionOffsetX;
        this.regionOffsetY = builder.regionOffsetY;
    }

    /** Builds tile requests. */
    public static class ImageRequestBuilder extends PageRenderRequest.Builder<ImageRequestBuilder> {
        public int fullPageWidth;
        public int fullPageHeight;
        public int regionOffsetX;
        public int regionOffsetY;

        public ImageRequestBuilder(@NonNull InternalDocument document, int pageIndex) {
            super(document, pageIndex);
        }

        @NonNull
        @Override
        public ImageRequest build() {
            return new ImageRequest(this);
        }
    }
}
