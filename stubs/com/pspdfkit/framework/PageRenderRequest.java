// Stand-in for the PDF SDK's PageRenderRequest, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

public class PageRenderRequest {
    public int pageIndex;

    public static class Builder {
    }
}
