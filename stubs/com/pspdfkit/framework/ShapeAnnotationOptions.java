// Stand-in for the PDF SDK's ShapeAnnotationOptions, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

public class ShapeAnnotationOptions {

    public static enum ShapeType {
        CIRCLE;
    }
}
