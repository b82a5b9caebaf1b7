// Stand-in for the PDF SDK's LineProperties, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import androidx.core.util.Pair;
import com.pspdfkit.annotations.LineEndType;
import java.util.List;

public class LineProperties {
    public int color;
    public float lineWidth;
    public com.pspdfkit.annotations.BorderStyle borderStyle;
    public List<Integer> dashArray;
    public void setLineEnds(Pair<LineEndType,LineEndType> arg0) { }
    public void draw(Canvas arg0, Paint arg1, Object arg2, Matrix arg3, float arg4) { }
    public void setLine(int arg0, float arg1, int arg2, float arg3) { }
}
