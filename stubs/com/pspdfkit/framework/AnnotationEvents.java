// Stand-in for the PDF SDK's AnnotationEvents, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.BaseRectsAnnotation;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.NoteAnnotation;

public class AnnotationEvents {
    public static AnnotationEvents forRemoval(Annotation arg0) { return null; }
    public static AnnotationEvents fromAnnotation(Annotation arg0) { return null; }
    public static AnnotationEvents created(Annotation arg0) { return null; }
    public static AnnotationEvents removed(Annotation arg0) { return null; }
    public static AnnotationEvents added(Annotation arg0) { return null; }
    public static AnnotationEvents forAdd(Annotation arg0) { return null; }
}
