// Stand-in for the PDF SDK's Font, which is not served: only the members the tree calls.
package com.pspdfkit.ui.fonts;

public class Font {

}
