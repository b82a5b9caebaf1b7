// Stand-in for the PDF SDK's SignatureControllerView, which is not served: only the members the tree calls.
package com.pspdfkit.framework.ui.dialog.signatures;

import com.pspdfkit.framework.AddSignatureView;

public class SignatureControllerView {
    public void setListener(AddSignatureView arg0) { }
    public void setCurrentlySelectedColor(int arg0) { }

    public static interface SignatureControllerListener {
    }
}
