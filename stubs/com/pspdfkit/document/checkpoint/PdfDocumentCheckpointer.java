// Stand-in for the PDF SDK's PdfDocumentCheckpointer, which is not served: only the members the tree calls.
package com.pspdfkit.document.checkpoint;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.pspdfkit.document.DocumentSource;

import java.io.File;

/** Places the checkpoint file (unsaved changes kept beside the document) of file based sources. */
public final class PdfDocumentCheckpointer {

    private PdfDocumentCheckpointer() {
    }

    /** Checkpoints are kept for local files only. */
    public static boolean isCheckpointSupported(@NonNull DocumentSource source) {
        Uri uri = source.getFileUri();
        return source.isFileSource() && uri != null && "file".equals(uri.getScheme()) && uri.getPath() != null;
    }

    /** Returns the source with its checkpoint file set in {@code folderName} under the app's files. */
    @NonNull
    public static DocumentSource setCheckpointPath(@NonNull Context context, @NonNull DocumentSource source, @NonNull String folderName) {
        if (!isCheckpointSupported(source)) {
            return source;
        }
        File folder = new File(context.getFilesDir(), folderName);
        //noinspection ResultOfMethodCallIgnored
        folder.mkdirs();
        String path = source.getFileUri().getPath();
        File checkpoint = new File(folder, Integer.toHexString(path.hashCode()) + ".checkpoint");
        return new DocumentSource(source.getFileUri(), source.getDataProvider(), source.getPassword(),
                source.getContentSignature(), checkpoint, checkpoint.exists());
    }
}
