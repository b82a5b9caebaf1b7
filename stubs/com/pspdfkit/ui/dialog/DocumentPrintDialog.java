// Stand-in for the PDF SDK's DocumentPrintDialog, which is not served: only the members the tree calls.
package com.pspdfkit.ui.dialog;

public class DocumentPrintDialog extends androidx.fragment.app.DialogFragment {

}
