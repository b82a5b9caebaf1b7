// Stand-in for the PDF SDK's AnnotationEditingToolbar, which is not served: only the members the tree calls.
package com.pspdfkit.ui.toolbar;

public class AnnotationEditingToolbar extends ContextualToolbar {

}
