// Stand-in for the PDF SDK's AnnotationCreationToolbar, which is not served: only the members the tree calls.
package com.pspdfkit.ui.toolbar;

public class AnnotationCreationToolbar extends ContextualToolbar {

}
