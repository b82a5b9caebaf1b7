// Stand-in for the PDF SDK's SignatureCanvasView, which is not served: only the members the tree calls.
package com.pspdfkit.framework.ui.dialog.signatures;

import android.content.Context;
import android.view.View;
import com.pspdfkit.framework.AddSignatureView;
import com.pspdfkit.framework.ui.dialog.signatures.SignatureCanvasView;
import com.pspdfkit.signatures.BiometricSignatureData;
import java.util.List;

public class SignatureCanvasView extends View {
    public SignatureCanvasView(Context context) {
        super(context);
    }
    public void setListener(AddSignatureView arg0) { }
    public List<SignatureCanvasView.SignatureStroke> lines = new java.util.ArrayList<>();
    public float scaleFactor;
    public BiometricSignatureData getBiometricData() { return null; }
    public int inkColor;
    public void clear() { }
    public void setInkColor(int arg0) { }
    public int getInkColor() { return 0; }
    public List<SignatureCanvasView.SignatureStroke> getCurrentLines() { return null; }
    public static List<SignatureCanvasView.SignatureStroke> scaleLines(List<SignatureStroke> arg0, float arg1) { return null; }

    public static interface SignatureCanvasListener {
    }

    public static class SignatureStroke {
        public static List<android.graphics.PointF> getPoints(SignatureStroke arg0) { return null; }
        public int size() { return 0; }
    }
}
