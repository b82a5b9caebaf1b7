// Stand-in for the PDF SDK's PdfActivityImpl, which is not served: only the members the tree calls.
package com.pspdfkit.ui;

import android.util.Log;

import androidx.annotation.NonNull;

import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.document.printing.DocumentPrintManager;
import com.pspdfkit.document.printing.PrintOptions;

/** Behaviour of a PdfActivity, kept apart from the activity class. */
public class PdfActivityImpl {

    private static final String TAG = "PSPDFKit.PdfActivity";

    @NonNull private final PdfActivity parentActivity;
    @NonNull private final PSPDFKitViews views;
    @NonNull private PdfActivityConfiguration configuration;

    public PdfActivityImpl(@NonNull PdfActivity parentActivity, @NonNull PdfActivityConfiguration configuration, @NonNull PSPDFKitViews views) {
        this.parentActivity = parentActivity;
        this.configuration = configuration;
        this.views = views;
    }

    @NonNull
    public PdfActivity getParentActivity() {
        return parentActivity;
    }

    @NonNull
    public PSPDFKitViews getViews() {
        return views;
    }

    @NonNull
    public PdfActivityConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(@NonNull PdfActivityConfiguration configuration) {
        this.configuration = configuration;
    }

    /** Shows the print dialog; without a document (no PDF engine) there is nothing to print. */
    public void showPrintDialog() {
        PdfFragment fragment = views.getFragment();
        if (fragment == null || fragment.getDocument() == null) {
            Log.w(TAG, "Nothing to print: no document is loaded.");
            return;
        }
        DocumentPrintManager.get().print(parentActivity, fragment.getDocument(), null);
    }

    /** Prints with the given options, without a dialog. */
    public void performPrint(@NonNull PrintOptions printOptions) {
        PdfFragment fragment = views.getFragment();
        if (fragment == null || fragment.getDocument() == null) {
            Log.w(TAG, "Nothing to print: no document is loaded.");
            return;
        }
        DocumentPrintManager.get().print(parentActivity, fragment.getDocument(), printOptions);
    }

    /** Shows the "save as" dialog; the stand-in has no document writer. */
    public void showSaveAsDialog() {
        Log.w(TAG, "Save as is not available: no PDF engine.");
    }
}
