// Stand-in for the PDF SDK's SignatureCanvasView, which is not served: only the members the tree calls.
package com.pspdfkit.framework.ui.dialog.signatures;

import com.pspdfkit.framework.AddSignatureView;
import com.pspdfkit.framework.ui.dialog.signatures.SignatureCanvasView;
import com.pspdfkit.signatures.BiometricSignatureData;
import java.util.List;

public class SignatureCanvasView {
    public void setListener(AddSignatureView arg0) { }
    public Object lines;
    public Object scaleFactor;
    public BiometricSignatureData getBiometricData() { return null; }
    public Object inkColor;
    public void clear() { }
    public void setInkColor(int arg0) { }
    public Object getInkColor() { return null; }
    public List<SignatureCanvasView.SignatureStroke> getCurrentLines() { return null; }

    public static interface SignatureCanvasListener {
    }

    public static class SignatureStroke {
        public static Object getPoints(SignatureStroke arg0) { return null; }
        public Object size() { return null; }
    }
}
