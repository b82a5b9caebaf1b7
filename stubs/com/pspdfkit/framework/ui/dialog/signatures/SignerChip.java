// Stand-in for the PDF SDK's SignerChip, which is not served: only the members the tree calls.
package com.pspdfkit.framework.ui.dialog.signatures;

import android.content.Context;
import android.view.View;

public class SignerChip extends android.widget.TextView {
    public SignerChip(Context context) {
        super(context);
    }
    public void setSigner(Object arg0) { }
}
