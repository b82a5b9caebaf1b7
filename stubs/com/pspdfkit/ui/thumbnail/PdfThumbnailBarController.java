// Stand-in for the PDF SDK's PdfThumbnailBarController, which is not served: only the members the tree calls.
package com.pspdfkit.ui.thumbnail;

/** The thumbnail bar, as seen by its page change listener. */
public interface PdfThumbnailBarController {
}
