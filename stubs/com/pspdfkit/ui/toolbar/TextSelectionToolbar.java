// Stand-in for the PDF SDK's TextSelectionToolbar, which is not served: only the members the tree calls.
package com.pspdfkit.ui.toolbar;

public class TextSelectionToolbar extends ContextualToolbar {

}
