// Stand-in for the PDF SDK's BorderDrawer, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import com.pspdfkit.annotations.BorderStyle;
import java.util.List;

public class BorderDrawer {
    public BorderDrawer(int arg0, int arg1, float arg2, float arg3, BorderStyle arg4, List<Integer> arg5) { }
    public void setPoints(List<PointF> arg0) { }
    public void preparePath() { }
    public void draw(Canvas arg0, Paint arg1, Paint arg2, Matrix arg3, float arg4) { }
}
