// Stand-in for the PDF SDK's ClipboardPasteHandler, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

/** The clipboard as a source of annotations to paste (the tree's AnnotationSource contract). */
public interface ClipboardPasteHandler extends AnnotationSource {
}
