// Stand-in for the PDF SDK's DocumentSharingManager, which is not served: only the members the tree calls.
package com.pspdfkit.document.sharing;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.files.EmbeddedFile;
import com.pspdfkit.document.processor.PdfProcessor;

import java.io.File;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;

/** Prepares documents, images and embedded files for sharing and hands them to a sharing controller. */
public final class DocumentSharingManager {

    private DocumentSharingManager() {
    }

    @NonNull
    public static DocumentSharingController shareDocument(@NonNull FragmentActivity activity, @NonNull PdfDocument document,
                                                          @NonNull ShareAction shareAction, @NonNull SharingOptions options) {
        DocumentSharingController controller = new DefaultDocumentSharingController(activity, shareAction);
        shareDocument(controller, document, options);
        return controller;
    }

    @NonNull
    public static DocumentSharingController shareDocument(@NonNull FragmentActivity activity, @NonNull PdfDocument document,
                                                          @NonNull ShareTarget shareTarget, @NonNull SharingOptions options) {
        DocumentSharingController controller = new DefaultEmbeddedFileSharingController(activity, shareTarget);
        shareDocument(controller, document, options);
        return controller;
    }

    /** Processes the document with the options into the sharing folder, then hands it to the controller. */
    public static void shareDocument(@NonNull final DocumentSharingController controller, @NonNull PdfDocument document, @NonNull SharingOptions options) {
        Context context = controller.getContext();
        if (context == null) {
            return;
        }
        String name = options.getDocumentName() != null ? options.getDocumentName()
                : (document.getTitle() != null ? document.getTitle() : "document");
        final File output = new File(DocumentSharingProvider.getSharedFileDirectory(context), new File(name).getName() + ".pdf");
        PdfProcessor.processDocumentAsync(options.getProcessorTask(document), output)
                .ignoreElements()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() {
                        // Hands over a file uri, while the SDK serves shared files as content uris
                        // through its sharing provider.
                        controller.onDocumentPrepared(Uri.fromFile(output));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        controller.onSharingError(throwable);
                    }
                });
    }

    public static void shareBitmap(@NonNull Bitmap bitmap, @NonNull DocumentSharingController controller) {
        Context context = controller.getContext();
        if (context == null) {
            return;
        }
        deliver(DocumentSharingProviderProcessor.prepareBitmapForSharing(context, bitmap), controller);
    }

    public static void shareEmbeddedFile(@NonNull EmbeddedFile file, @NonNull DocumentSharingController controller) {
        Context context = controller.getContext();
        if (context == null) {
            return;
        }
        deliver(DocumentSharingProviderProcessor.prepareEmbeddedFileForSharing(context, file), controller);
    }

    private static void deliver(@NonNull Single<Uri> preparation, @NonNull final DocumentSharingController controller) {
        preparation.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Uri>() {
                    @Override
                    public void accept(Uri uri) {
                        controller.onDocumentPrepared(uri);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        controller.onSharingError(throwable);
                    }
                });
    }
}
