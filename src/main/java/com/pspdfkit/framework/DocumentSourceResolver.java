/*
 * Turns a list of document sources into one InternalDocument, with the work deferred until the
 * returned Single is subscribed to. loadDocuments maps each source through resolveSource and, only
 * for a lone source that supports checkpointing, attaches a checkpoint path under the configured
 * folder. resolveSource leaves non-file sources unchanged and rejects URIs that cannot be opened.
 * It swaps asset URIs and content URIs without a file path for matching data providers, or
 * rewrites the URI to the plain file path when one is found. Every rebuilt source keeps the
 * original password and content signature.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Size;

import com.pspdfkit.PSPDFKit;
import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.document.checkpoint.PdfDocumentCheckpointer;
import com.pspdfkit.document.providers.AssetDataProvider;
import com.pspdfkit.document.providers.ContentResolverDataProvider;

import io.reactivex.Single;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Resolves {@link DocumentSource} to an optimized data provider if content is available locally.
 *
 * If a single source is loaded and supports checkpointing, a checkpoint path is set for it.
 */
public final class DocumentSourceResolver {

    @NonNull
    public static Single<InternalDocument> loadDocuments(@NonNull Context context, @NonNull @Size(min = 1) final List<DocumentSource> sources, @NonNull final DocumentCheckpointConfig checkpointConfig) {
        // The callable runs later, on whatever scheduler the caller subscribes on, so it holds
        // only the application context and not the caller's context.
        final Context appContext = context.getApplicationContext();
        // fromCallable defers all resolving until subscription, so an IOException from
        // resolveSource reaches the caller as an error of the Single and is not thrown by this
        // method.
        return Single.fromCallable(new Callable<InternalDocument>() {
            @Override
            public InternalDocument call() throws Exception {
                final List<DocumentSource> resolvedSources = new ArrayList<>(sources.size());
                for (int i = 0; i < sources.size(); i++) {
                    resolvedSources.add(resolveSource(appContext, sources.get(i)));
                }
                // Checkpointing applies only to a list of exactly one source; with two or more
                // sources none gets a checkpoint path, even if each would support it.
                if (resolvedSources.size() == 1 && PdfDocumentCheckpointer.isCheckpointSupported(resolvedSources.get(0))) {
                    return InternalDocument.fromSource(PdfDocumentCheckpointer.setCheckpointPath(appContext, resolvedSources.get(0), checkpointConfig.folderName), checkpointConfig);
                }
                return InternalDocument.fromSources(resolvedSources);
            }
        });
    }

    @NonNull public static DocumentSource resolveSource(@NonNull Context context, @NonNull DocumentSource source) throws IOException {
        if (!source.isFileSource()) {
            // We only support the optimization if the source is a file.
            return source;
        }

        final Uri fileUri = source.getFileUri();
        assert fileUri != null;
        if (!PSPDFKit.isOpenableUri(context, fileUri)) {
            throw new IOException("Uri " + fileUri.toString() + "is not local file or content provider. Only local files are supported as documents at this moment.");
        }

        // Asset URIs are read through an AssetDataProvider built from the URI string minus its
        // first 22 characters.
        if (AssetFiles.isAssetUri(fileUri)) {
            AssetDataProvider dataProvider = new AssetDataProvider(fileUri.toString().substring(22));
            return new DocumentSource(dataProvider, source.getPassword(), source.getContentSignature());
        }
        String realPath = AssetFiles.getFilePath(context, fileUri);
        // A null path means the URI maps to no readable file, so the document is read through the
        // content resolver instead.
        if (realPath == null) {
            ContentResolverDataProvider dataProvider = new ContentResolverDataProvider(fileUri);
            return new DocumentSource(dataProvider, source.getPassword(), source.getContentSignature());
        }
        if (realPath.equals(fileUri.getPath())) {
            // The uri is already resolved properly.
            return source;
        }
        Object[] logArgs = new Object[2];
        logArgs[0] = fileUri.toString();
        logArgs[1] = realPath;
        // The URI is rebuilt from the resolved file path, so later loading sees a plain file URI
        // rather than the one given.
        return new DocumentSource(Uri.fromFile(new File(realPath)), source.getPassword(), source.getContentSignature());
    }

}
