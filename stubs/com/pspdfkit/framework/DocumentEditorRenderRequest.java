// Stand-in for the PDF SDK's DocumentEditorRenderRequest, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

public class DocumentEditorRenderRequest {
    public android.graphics.Bitmap bitmap;
    public int bitmapWidth;
    public int bitmapHeight;
    public int pageIndex;
    public com.pspdfkit.framework.jni.NativeDocumentEditor documentEditor;
    public int backgroundColor;
    public int priority;
    public InternalDocument document;
}
