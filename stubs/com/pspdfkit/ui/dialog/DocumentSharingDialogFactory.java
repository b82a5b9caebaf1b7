// Stand-in for the PDF SDK's DocumentSharingDialogFactory, which is not served: only the members the tree calls.
package com.pspdfkit.ui.dialog;

import androidx.annotation.NonNull;

/** Creates the dialog that asks for the options before a document is shared. */
public interface DocumentSharingDialogFactory {
    @NonNull
    DocumentSharingDialog createDialog();
}
