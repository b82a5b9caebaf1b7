// Stand-in for the PDF SDK's NoteAnnotationView, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.content.Context;
import com.pspdfkit.configuration.PdfConfiguration;

public class NoteAnnotationView extends StandInAnnotationView {
    public NoteAnnotationView(Context arg0, PdfConfiguration arg1) {
        super(arg0);
    }
}
