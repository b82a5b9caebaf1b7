// Stand-in for the PDF SDK's AnnotationPolicy, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import com.pspdfkit.annotations.Annotation;

public class AnnotationPolicy {
    public static Object isEditable(Annotation arg0) { return null; }
}
