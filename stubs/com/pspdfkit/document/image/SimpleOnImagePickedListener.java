// Stand-in for the PDF SDK's SimpleOnImagePickedListener, which is not served: only the members the tree calls.
package com.pspdfkit.document.image;

public abstract class SimpleOnImagePickedListener implements ImagePicker.OnImagePickedListener {

}
