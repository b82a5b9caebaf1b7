// Stand-in for the PDF SDK's InternalDocument, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.framework.jni.NativePageRenderingConfig;
import io.reactivex.SingleSource;
import java.util.List;
import java.util.concurrent.locks.Lock;

public class InternalDocument {
    public boolean getImageDocumentSource() { return false; }
    public List<RectF> getTextRects(int arg0, RectF arg1, boolean arg2, boolean arg3) { return null; }
    public AnnotationProvider2 getInternalAnnotationProvider() { return null; }
    public String getDocumentPassword() { return null; }
    public com.pspdfkit.document.PdfVersion getPdfVersion() { return null; }
    public java.util.EnumSet<com.pspdfkit.document.DocumentPermissions> getPermissions() { return null; }
    public com.pspdfkit.framework.jni.NativeDocument getNativeDocument() { return null; }
    public AnnotationProvider2 getAnnotationProvider() { return null; }
    public Lock getLock() { return null; }
    public String getPageText(int arg0) { return null; }
    public com.pspdfkit.document.metadata.DocumentPdfMetadata getPdfMetadata() { return null; }
    public int getPageCount() { return 0; }
    public com.pspdfkit.document.DocumentSource getDocumentSource() { return null; }
    public Boolean saveIfModified() { return null; }
    public io.reactivex.Scheduler getScheduler(int arg0) { return null; }
    public android.net.Uri getUri() { return null; }
    public String getPassword() { return null; }
    public String getPageLabel(int arg0, boolean arg1) { return null; }
    public com.pspdfkit.utils.Size getPageSize(int arg0) { return null; }
    public boolean canSave() { return false; }
    public DocumentSaveOptions getDefaultDocumentSaveOptions() { return null; }
    public List<com.pspdfkit.document.DocumentSource> getDocumentSources() { return null; }
    public int getFirstPageIndex(int arg0) { return 0; }
    public int getLastPageIndex(int arg0) { return 0; }
    public static InternalDocument fromSource(DocumentSource arg0, DocumentCheckpointConfig arg1) { return null; }
    public static InternalDocument fromSources(List<DocumentSource> arg0) { return null; }
    public SingleSource<? extends Boolean> saveIfModifiedAsync(DocumentSaveOptions arg0) { return null; }
    public RectF findRectAtPoint(int arg0, PointF arg1, int arg2) { return null; }
    public void cancelRendering(int arg0, int arg1) { }
    public boolean renderPageWithCache(int arg0, Bitmap arg1, RenderCache arg2, NativePageRenderingConfig arg3, int arg4) { return false; }
    public boolean renderPage(int arg0, Bitmap arg1, NativePageRenderingConfig arg2, int arg3) { return false; }
    public Object getRenderingScheduler(int arg0) { return null; }
    public boolean renderPageRegion(int arg0, Bitmap arg1, int arg2, int arg3, int arg4, int arg5, NativePageRenderingConfig arg6, int arg7) { return false; }
    public Object getPageRenderFlags(int arg0) { return null; }
}
