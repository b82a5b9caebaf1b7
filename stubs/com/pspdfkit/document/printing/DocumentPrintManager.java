// Stand-in for the PDF SDK's DocumentPrintManager, which is not served: only the members the tree calls.
package com.pspdfkit.document.printing;

import android.content.Context;
import android.print.PrintManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.document.DocumentPermissions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.InternalDocument;
import com.pspdfkit.framework.PdfPrintAdapter;

/** Prints documents through the system print service. */
public class DocumentPrintManager {

    @Nullable private static DocumentPrintManager instance;

    @NonNull
    public static synchronized DocumentPrintManager get() {
        if (instance == null) {
            instance = new DocumentPrintManager();
        }
        return instance;
    }

    /** Printing is offered when the configuration allows it. */
    public boolean isPrintingAvailable(@NonNull PdfActivityConfiguration configuration) {
        return configuration.isPrintingEnabled();
    }

    /** Printing is possible when it is offered and the document allows it. */
    public boolean isPrintingEnabled(@NonNull PdfActivityConfiguration configuration, @Nullable PdfDocument document) {
        return isPrintingAvailable(configuration) && document != null && document.hasPermission(DocumentPermissions.PRINTING);
    }

    /** Hands the document to the system print service with the tree's print adapter. */
    public void print(@NonNull Context context, @NonNull PdfDocument document, @Nullable PrintOptions options) {
        if (!(document instanceof InternalDocument)) {
            throw new IllegalArgumentException("Only documents loaded by the SDK can be printed.");
        }
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        if (printManager == null) {
            return;
        }
        String jobName = options != null && options.getDocumentName() != null ? options.getDocumentName()
                : (document.getTitle() != null ? document.getTitle() : "document");
        printManager.print(jobName, new PdfPrintAdapter(context, (InternalDocument) document, options, null, null), null);
    }
}
