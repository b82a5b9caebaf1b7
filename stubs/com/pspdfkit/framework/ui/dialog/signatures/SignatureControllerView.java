// Stand-in for the PDF SDK's SignatureControllerView, which is not served: only the members the tree calls.
package com.pspdfkit.framework.ui.dialog.signatures;

import android.content.Context;
import android.view.View;
import com.pspdfkit.framework.AddSignatureView;

public class SignatureControllerView extends android.widget.LinearLayout {
    public SignatureControllerView(Context context) {
        super(context);
    }
    public void setListener(AddSignatureView arg0) { }
    public void setCurrentlySelectedColor(int arg0) { }

    public static interface SignatureControllerListener {
    }
}
