// Stand-in for the PDF SDK's DocumentEditorRenderRequest, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

public class DocumentEditorRenderRequest {
    public Object bitmap;
    public Object bitmapWidth;
    public Object bitmapHeight;
    public Object pageIndex;
    public Object documentEditor;
    public Object backgroundColor;
    public Object priority;
    public Object document;
}
