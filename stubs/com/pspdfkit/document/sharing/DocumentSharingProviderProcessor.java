// Stand-in for the PDF SDK's DocumentSharingProviderProcessor, which is not served: only the members the tree calls.
package com.pspdfkit.document.sharing;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.pspdfkit.document.files.EmbeddedFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import io.reactivex.Single;

/** Writes what is to be shared into the sharing folder and gives its uri. */
public final class DocumentSharingProviderProcessor {

    private DocumentSharingProviderProcessor() {
    }

    /** Writes the bitmap as PNG when subscribed. */
    @NonNull
    public static Single<Uri> prepareBitmapForSharing(@NonNull final Context context, @NonNull final Bitmap bitmap) {
        return Single.fromCallable(new Callable<Uri>() {
            @Override
            public Uri call() throws Exception {
                File file = new File(DocumentSharingProvider.getSharedFileDirectory(context), "image-" + System.currentTimeMillis() + ".png");
                try (OutputStream out = new FileOutputStream(file)) {
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                        throw new IOException("Could not write the image for sharing.");
                    }
                }
                // A file uri, where the SDK gives a content uri from its sharing provider.
                return Uri.fromFile(file);
            }
        });
    }

    /** Writes the embedded file's content under its own name when subscribed. */
    @NonNull
    public static Single<Uri> prepareEmbeddedFileForSharing(@NonNull final Context context, @NonNull final EmbeddedFile embeddedFile) {
        return Single.fromCallable(new Callable<Uri>() {
            @Override
            public Uri call() throws Exception {
                String name = new File(embeddedFile.getFileName()).getName();
                File file = new File(DocumentSharingProvider.getSharedFileDirectory(context), name.isEmpty() ? "attachment" : name);
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(embeddedFile.getFileData());
                }
                return Uri.fromFile(file);
            }
        });
    }
}
