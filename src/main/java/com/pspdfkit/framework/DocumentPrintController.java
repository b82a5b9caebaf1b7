package com.pspdfkit.framework;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.printing.DocumentPrintManager;
import com.pspdfkit.document.printing.PrintOptions;
import com.pspdfkit.document.printing.PrintOptionsProvider;
import com.pspdfkit.ui.dialog.DocumentPrintDialog;
import com.pspdfkit.ui.dialog.DocumentPrintDialogFactory;

/**
 * Helper class for managing printing.
 */
public final class DocumentPrintController {

    /** The document to be printed */
    @NonNull
    final PdfDocument document;

    /** Optional dialog factory to supply the dialog with. */
    @Nullable
    DocumentPrintDialogFactory dialogFactory;

    /** Optional {@link PrintOptionsProvider} to be used as print options source. */
    @Nullable
    final PrintOptionsProvider optionsProvider;

    /** Request code for the printing. */
    @IntRange(from = 0)
    final int requestCode;

    /** Contains the activity with which printing is associated. */
    @Nullable
    public FragmentActivity activity;

    /** Title of the document */
    @Nullable
    final String title;

    /** Boolean indicating whether a dialog is currently showing or not. */
    boolean dialogShowing;

    /**
     * Creates a new instance of {@link DocumentPrintController}.
     *
     * @param activity The activity to use as context for printing.
     * @param document Document to print.
     * @param dialogFactory Optional dialog factory to supply the dialog with.
     * @param optionsProvider Optional {@link PrintOptionsProvider} to be used as print options source.
     * @param requestCode Request code for the printing.
     * @param title Optional title of the document.
     */
    public DocumentPrintController(@NonNull final FragmentActivity activity, @NonNull final PdfDocument document,
                                   @Nullable final DocumentPrintDialogFactory dialogFactory, @Nullable final PrintOptionsProvider optionsProvider,
                                   @IntRange(from = 0) int requestCode, @Nullable String title) {
        this.activity = activity;
        this.document = document;
        this.dialogFactory = dialogFactory;
        this.optionsProvider = optionsProvider;
        this.requestCode = requestCode;
        this.title = title;
    }

    /** Creates a listener for the print dialog with the given {@link FragmentActivity} context. */
    @NonNull
    final DocumentPrintDialog.PrintDialogListener createPrintListener(@NonNull final FragmentActivity activityContext) {
        // Each callback clears dialogShowing, so accepting or dismissing both leave the controller
        // ready to show the dialog again.
        return new DocumentPrintDialog.PrintDialogListener() {
            @Override
            public void onAccept(@NonNull PrintOptions options) {
                dialogShowing = false;
                // Printing uses the activity passed in here, not the activity field, so it is
                // unaffected if that field is later cleared.
                DocumentPrintManager.get().print(activityContext, document, options);
                // Reports the chosen annotation processing mode by enum name, for example
                // "FLATTEN".
                Analytics.getAnalyticsClient().event("print")
                        .addString("processing_mode", options.getAnnotationProcessingMode().name())
                        .send();
            }

            @Override
            public void onDismiss() {
                dialogShowing = false;
            }
        };
    }
}
