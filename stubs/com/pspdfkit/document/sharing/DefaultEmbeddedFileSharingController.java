// Stand-in for the PDF SDK's DefaultEmbeddedFileSharingController, which is not served: only the members the tree calls.
package com.pspdfkit.document.sharing;

public class DefaultEmbeddedFileSharingController implements DocumentSharingController {

}
