// Stand-in for the PDF SDK's NonMovableAnnotationView, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.content.Context;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;

public class NonMovableAnnotationView extends StandInAnnotationView {
    public NonMovableAnnotationView(Context arg0, PdfConfiguration arg1, PdfDocument arg2) {
        super(arg0);
    }
}
