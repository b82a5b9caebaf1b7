// Stand-in for the PDF SDK's RenderableAnnotationView, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

public class RenderableAnnotationView {

    public static interface OnRenderedListener {
    }
}
