// Stand-in for the PDF SDK's BitmapUtils, which is not served: only the members the tree calls.
package com.pspdfkit.document.image;

public final class BitmapUtils {

}
