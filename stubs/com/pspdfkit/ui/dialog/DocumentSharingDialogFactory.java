// Stand-in for the PDF SDK's DocumentSharingDialogFactory, which is not served: only the members the tree calls.
package com.pspdfkit.ui.dialog;

public interface DocumentSharingDialogFactory {

}
