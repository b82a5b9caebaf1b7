// Stand-in for the PDF SDK's InternalDocument, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.pspdfkit.document.DocumentPermissions;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.document.OutlineElement;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.files.EmbeddedFilesProvider;
import com.pspdfkit.framework.jni.NativePageRenderingConfig;
import io.reactivex.SingleSource;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.locks.Lock;

/**
 * Each query answers as for a document with no pages and no permissions: the page count is 0, page
 * sizes throw, page text is empty, and the outline is a new empty list on each call. Most other
 * getters return null, false or 0, and rendering does nothing, where a document opened by the SDK
 * reports its own pages and renders them.
 */
public class InternalDocument implements PdfDocument {
    /** Made only by the PDF core, which is not there. */
    private InternalDocument() {
    }
    /** Opens a document with a checkpoint; without the PDF core no document can be opened. */
    @NonNull
    public static InternalDocument fromSource(@NonNull DocumentSource source, @NonNull DocumentCheckpointConfig checkpointConfig) throws IOException {
        // Both factories always throw IOException, so code that opens documents reaches only its
        // error path.
        throw new IOException("Can't open the document: the PDF core is not available.");
    }
    /** Opens a document of several sources; without the PDF core no document can be opened. */
    @NonNull
    public static InternalDocument fromSources(@NonNull List<DocumentSource> sources) throws IOException {
        throw new IOException("Can't open the document: the PDF core is not available.");
    }
    @NonNull private final AnnotationProvider2 annotationProvider = new AnnotationProvider2();
    @Override
    public int getPageCount() {
        return 0;
    }
    @NonNull
    @Override
    public com.pspdfkit.utils.Size getPageSize(int pageIndex) {
        throw new IndexOutOfBoundsException("No page " + pageIndex);
    }
    @NonNull
    @Override
    public String getPageText(int pageIndex) {
        return "";
    }
    @Nullable
    @Override
    public String getTitle() {
        return null;
    }
    @NonNull
    @Override
    public List<OutlineElement> getOutline() {
        return new java.util.ArrayList<>();
    }
    @NonNull
    @Override
    public AnnotationProvider2 getAnnotationProvider() {
        return annotationProvider;
    }
    @NonNull
    @Override
    public EmbeddedFilesProvider getEmbeddedFilesProvider() {
        throw new UnsupportedOperationException("The PDF core is not available.");
    }
    @NonNull
    @Override
    public com.pspdfkit.document.metadata.DocumentPdfMetadata getPdfMetadata() {
        throw new UnsupportedOperationException("The PDF core is not available.");
    }
    @Override
    public boolean hasPermission(@NonNull DocumentPermissions permission) {
        return false;
    }
    @Override
    public boolean wasModified() {
        return false;
    }
    @Override
    public boolean saveIfModified() throws IOException {
        return false;
    }
    public com.pspdfkit.document.DocumentSource getImageDocumentSource() { return null; }
    public List<RectF> getTextRects(int arg0, RectF arg1, boolean arg2, boolean arg3) { return null; }
    public AnnotationProvider2 getInternalAnnotationProvider() { return annotationProvider; }
    public String getDocumentPassword() { return null; }
    public com.pspdfkit.document.PdfVersion getPdfVersion() { return null; }
    public java.util.EnumSet<com.pspdfkit.document.DocumentPermissions> getPermissions() { return null; }
    public com.pspdfkit.framework.jni.NativeDocument getNativeDocument() { return null; }
    public Lock getLock() { return null; }
    public com.pspdfkit.document.DocumentSource getDocumentSource() { return null; }
    public io.reactivex.Scheduler getScheduler(int arg0) { return null; }
    public android.net.Uri getUri() { return null; }
    public String getPassword() { return null; }
    public String getPageLabel(int arg0, boolean arg1) { return null; }
    public boolean canSave() { return false; }
    public DocumentSaveOptions getDefaultDocumentSaveOptions() { return null; }
    public List<com.pspdfkit.document.DocumentSource> getDocumentSources() { return null; }
    public int getFirstPageIndex(int arg0) { return 0; }
    public int getLastPageIndex(int arg0) { return 0; }
    public SingleSource<? extends Boolean> saveIfModifiedAsync(DocumentSaveOptions arg0) { return null; }
    public RectF findRectAtPoint(int arg0, PointF arg1, int arg2) { return null; }
    public void cancelRendering(int arg0, int arg1) { }
    public boolean renderPageWithCache(int arg0, Bitmap arg1, RenderCache arg2, NativePageRenderingConfig arg3, int arg4) { return false; }
    public boolean renderPage(int arg0, Bitmap arg1, NativePageRenderingConfig arg2, int arg3) { return false; }
    public io.reactivex.Scheduler getRenderingScheduler(int arg0) { return null; }
    public boolean renderPageRegion(int arg0, Bitmap arg1, int arg2, int arg3, int arg4, int arg5, NativePageRenderingConfig arg6, int arg7) { return false; }
    public int getPageRenderFlags(int arg0) { return 0; }
    /** Index of the document provider that holds the page (one provider without the core). */
    public int getDocumentProviderIndex(int pageIndex) {
        return 0;
    }
}
