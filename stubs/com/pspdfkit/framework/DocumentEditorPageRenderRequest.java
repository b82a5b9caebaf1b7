// Stand-in for the PDF SDK's DocumentEditorPageRenderRequest, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

public class DocumentEditorPageRenderRequest {

    public static class Builder {
    }
}
