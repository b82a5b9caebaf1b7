// Stand-in for the PDF SDK's DocumentSharingDialog, which is not served: only the members the tree calls.
package com.pspdfkit.ui.dialog;

public class DocumentSharingDialog extends androidx.fragment.app.DialogFragment {

}
