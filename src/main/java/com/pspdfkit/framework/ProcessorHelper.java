/*
 * Holds two helpers for native document processing. createProcessorDelegate bridges native
 * processor callbacks into an RxJava FlowableEmitter: progress becomes ProcessorProgress items,
 * errors become PdfProcessorException and completion becomes onComplete. The emitter's
 * cancellation is reported back through isCanceled. createSecurityOptions checks whether a save
 * changes the password, permissions or PDF version, and only then checks the license feature and
 * builds native security settings.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.processor.PdfProcessor;
import com.pspdfkit.document.processor.PdfProcessorException;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.framework.jni.NativeConverters;
import com.pspdfkit.framework.jni.NativeDocumentSecurityOptions;
import com.pspdfkit.framework.jni.NativePDFVersion;
import com.pspdfkit.framework.jni.NativeProcessorDelegate;
import com.pspdfkit.framework.jni.NativeProcessorErrorType;

import io.reactivex.FlowableEmitter;

/**
 * Common document processor helper.
 */
public final class ProcessorHelper {

    @NonNull
    public static NativeProcessorDelegate createProcessorDelegate(
            @NonNull final FlowableEmitter<? super PdfProcessor.ProcessorProgress> emitter) {
        return new NativeProcessorDelegate() {
            @Override
            public void progress(int current, int total) {
                // Each progress callback emits one item with the current and total counts passed
                // on unchanged.
                emitter.onNext(new PdfProcessor.ProcessorProgress(current, total));
            }

            @Override
            public boolean isCanceled() {
                // Reads true once the downstream subscriber has cancelled.
                return emitter.isCancelled();
            }

            @Override
            public void error(
                @NonNull NativeProcessorErrorType type,
                @NonNull String message) {
                // Errors after cancellation are neither logged nor emitted.
                if (!emitter.isCancelled()) {
                    Logger.log(7, "PSPDFKit.Processor",
                            "Error while processing document [" + type.toString() + "] " + message, new Object[0]);
                    emitter.onError(new PdfProcessorException(message));
                }
            }

            @Override
            public void completion(boolean success, @Nullable String outputFileIfSuccess) {
                // success and the output path are not read; onComplete is emitted for either
                // outcome.
                emitter.onComplete();
            }
        };
    }

    @Nullable
    public static NativeDocumentSecurityOptions createSecurityOptions(
            @Nullable InternalDocument sourceDocument, @NonNull DocumentSaveOptions documentSaveOptions) {
        // Without a source document there is nothing to compare against, so null is returned.
        if (sourceDocument == null) {
            return null;
        }

        // Any single difference enters this branch: the passwords are compared with
        // DataHasher.areEqual, the major and minor versions separately, and the permissions with
        // equals. For example, the same password and permissions with a version change from 1.7 to
        // 2.0 differ in major version and enter here.
        if (!DataHasher.areEqual(sourceDocument.getDocumentPassword(), documentSaveOptions.getPassword()) ||
                documentSaveOptions.getPdfVersion().getMajorVersion() != sourceDocument.getPdfVersion().getMajorVersion() ||
                documentSaveOptions.getPdfVersion().getMinorVersion() != sourceDocument.getPdfVersion().getMinorVersion() ||
                !documentSaveOptions.getPermissions().equals(sourceDocument.getPermissions())) {
            // The document password, permissions or PDF version is being changed, we have to check the license.
            if (!Analytics.getLicenseFeatures().hasDocumentEditor()) {
                throw new InvalidPSPDFKitLicenseException(
                        "Changing document password, permissions or PDF version requires document editor "
                                + "feature in your license!");
            }

            // The save password fills both of the first two parameters. The key length comes from
            // the target PDF version, and the major and minor numbers are narrowed to bytes.
            return new NativeDocumentSecurityOptions(
                    documentSaveOptions.getPassword(),
                    documentSaveOptions.getPassword(),
                    documentSaveOptions.getPdfVersion().getMaxEncryptionKeyLength(),
                    NativeConverters.permissionsToNativePermissions(documentSaveOptions.getPermissions()),
                    new NativePDFVersion((byte) documentSaveOptions.getPdfVersion().getMajorVersion(),
                            (byte) documentSaveOptions.getPdfVersion().getMinorVersion()),
                    null);
        }

        // Reached only when password, both version numbers and permissions all match.
        return null;
    }
}
