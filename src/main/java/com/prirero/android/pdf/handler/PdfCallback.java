/*
 * Two-step contract for showing a PDF: onPdfRequest starts loading a document's file, and
 * onPdfLoaded receives the loaded file to display.
 */
package com.prirero.android.pdf.handler;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.prirero.android.models.navdoc.DocumentNavDoc;

import java.io.File;

public interface PdfCallback {
    void onPdfRequest(@NonNull FragmentManager fragmentManager,
                      @NonNull DocumentNavDoc navDocument,
                      boolean fullScreen);

    void onPdfLoaded(File pdfFile);
}
