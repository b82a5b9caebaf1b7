// Stand-in for the PDF SDK's ContextualToolbar, which is not served: only the members the tree calls.
package com.pspdfkit.ui.toolbar;

public class ContextualToolbar extends android.widget.FrameLayout {

}
