// Stand-in for the PDF SDK's FlatbufferConverters, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

import android.graphics.RectF;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.framework.ly;
import java.util.Date;
import java.util.EnumSet;

public class FlatbufferConverters {
    public static Integer toFbsRectOffset(RectF arg0, ly arg1) { return null; }
    public static Short toFbsEnumOffset(boolean arg0, AnnotationType arg1) { return null; }
    public static Integer toFbsDateOffset(Date arg0, ly arg1) { return null; }
    public static Integer toFbsColorOffset(Integer arg0, ly arg1) { return null; }
    public static Integer toFbsFloatOffset(Float arg0, ly arg1) { return null; }
    public static Short toFbsEnumOffset(BorderStyle arg0) { return null; }
    public static Long toFbsEnumSetOffset(EnumSet arg0) { return null; }
}
