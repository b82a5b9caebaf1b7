// Stand-in for the PDF SDK's StampPreviewDrawable, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.content.Context;
import com.pspdfkit.annotations.StampAnnotation;

public class StampPreviewDrawable {
    public StampPreviewDrawable(Context arg0, StampAnnotation arg1) { }
    public void setSize(int arg0, int arg1) { }
}
