// Stand-in for the PDF SDK's PageAnimator, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.graphics.RectF;
import com.pspdfkit.framework.views.document.DocumentView;

public class PageAnimator {
    public PageAnimator(DocumentView arg0, AbstractPageLayout arg1) { }
    public static int calculateZoomFocus(int arg0, int arg1, int arg2, int arg3) { return 0; }
    public void animateZoom(float arg0, float arg1, float arg2, float arg3) { }
    public boolean isFinished() { return false; }
    public void animateToRect(RectF arg0, RectF arg1, float arg2, long arg3) { }
    public static int centerInRange(int arg0, int arg1, int arg2, int arg3) { return 0; }
    public static int getZoomFocus(int arg0, int arg1, int arg2, int arg3) { return 0; }
    public void animateRect(RectF arg0, RectF arg1, float arg2, long arg3) { }
}
