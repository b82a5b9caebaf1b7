// Stand-in for the PDF SDK's RedactAnnotationView, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.content.Context;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.ui.PdfFragment;

public class RedactAnnotationView extends StandInAnnotationView {
    public RedactAnnotationView(Context arg0, PdfConfiguration arg1, PdfFragment arg2) {
        super(arg0);
    }
}
