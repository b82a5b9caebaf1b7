// Stand-in for the PDF SDK's BorderStylePreset, which is not served: only the members the tree calls.
package com.pspdfkit.ui.inspector.views;

public class BorderStylePreset {

}
