// Stand-in for the PDF SDK's NativeDocumentEditor, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

import android.graphics.Bitmap;
import androidx.annotation.NonNull;

import com.pspdfkit.utils.Size;

/** The core's page editor of a document. */
public class NativeDocumentEditor {
    protected NativeDocumentEditor() {
    }

    public int getPageCount() {
        // Always zero in this stub; the real editor returns the document's page count.
        return 0;
    }

    @NonNull
    public Size getRotatedPageSize(int pageIndex) {
        throw new IndexOutOfBoundsException("No page " + pageIndex + ": the document editor has no pages.");
    }

    /** Renders an editor page; without the renderer the bitmap is left as it is. */
    public void render(int pageIndex, @NonNull Bitmap bitmap, @NonNull NativePageRenderingConfig config) {
    }
}
