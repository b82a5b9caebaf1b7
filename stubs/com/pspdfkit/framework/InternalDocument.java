// Stand-in for the PDF SDK's InternalDocument, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.graphics.RectF;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.DocumentSource;
import io.reactivex.SingleSource;
import java.util.List;
import java.util.concurrent.locks.Lock;

public class InternalDocument {
    public boolean getImageDocumentSource() { return false; }
    public List<RectF> getTextRects(int arg0, RectF arg1, boolean arg2, boolean arg3) { return null; }
    public Object getInternalAnnotationProvider() { return null; }
    public Object getDocumentPassword() { return null; }
    public Object getPdfVersion() { return null; }
    public Object getPermissions() { return null; }
    public Object getNativeDocument() { return null; }
    public Object getAnnotationProvider() { return null; }
    public Lock getLock() { return null; }
    public String getPageText(int arg0) { return null; }
    public Object getPdfMetadata() { return null; }
    public Object getPageCount() { return null; }
    public Object getDocumentSource() { return null; }
    public Boolean saveIfModified() { return null; }
    public Object getScheduler(int arg0) { return null; }
    public Object getUri() { return null; }
    public Object getPassword() { return null; }
    public Object getPageLabel(int arg0, boolean arg1) { return null; }
    public Object getPageSize(int arg0) { return null; }
    public boolean canSave() { return false; }
    public DocumentSaveOptions getDefaultDocumentSaveOptions() { return null; }
    public Object getDocumentSources() { return null; }
    public int getFirstPageIndex(int arg0) { return 0; }
    public Object getLastPageIndex(int arg0) { return null; }
    public static InternalDocument fromSource(DocumentSource arg0, DocumentCheckpointConfig arg1) { return null; }
    public static InternalDocument fromSources(List<DocumentSource> arg0) { return null; }
    public SingleSource<? extends Boolean> saveIfModifiedAsync(DocumentSaveOptions arg0) { return null; }
}
