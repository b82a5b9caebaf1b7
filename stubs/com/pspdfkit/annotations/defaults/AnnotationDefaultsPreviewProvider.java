// Stand-in for the PDF SDK's AnnotationDefaultsPreviewProvider, which is not served: only the members the tree calls.
package com.pspdfkit.annotations.defaults;

/** Defaults provider that tells whether the inspector shows a preview of the annotation. */
public interface AnnotationDefaultsPreviewProvider extends AnnotationDefaultsProvider {
    boolean isPreviewEnabled();
}
