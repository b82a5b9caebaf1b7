// Stand-in for the PDF SDK's ResizeGuides, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import com.pspdfkit.configuration.PdfConfiguration;

public class ResizeGuides {
    public ResizeGuides(PdfConfiguration arg0) { }
}
