// Stand-in for the PDF SDK's FullPageRenderRequest, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

/** A request to render a whole page. */
public class FullPageRenderRequest extends PageRenderRequest {
    protected FullPageRenderRequest(@NonNull PageRenderRequest.Builder<?> builder) {
        super(builder);
    }

    /** Builds full page requests. */
    public static class Builder extends PageRenderRequest.Builder<Builder> {
        public Builder(@NonNull InternalDocument document, int pageIndex) {
            super(document, pageIndex);
        }

        @NonNull
        @Override
        public FullPageRenderRequest build() {
            return new FullPageRenderRequest(this);
        }
    }
}
