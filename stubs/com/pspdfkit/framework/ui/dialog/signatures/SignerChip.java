// Stand-in for the PDF SDK's SignerChip, which is not served: only the members the tree calls.
package com.pspdfkit.framework.ui.dialog.signatures;

public class SignerChip {
    public void setVisibility(int arg0) { }
    public Object setOnClickListener(OnClickListener arg0) { return null; }
    public void setSigner(Object arg0) { }
}
