// Stand-in for the PDF SDK's PropertyInspectorView, which is not served: only the members the tree calls.
package com.pspdfkit.ui.inspector;

public interface PropertyInspectorView {

}
