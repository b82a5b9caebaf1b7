// Stand-in for the PDF SDK's ImagePicker, which is not served: only the members the tree calls.
package com.pspdfkit.document.image;

public class ImagePicker {

}
