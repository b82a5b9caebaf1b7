// Stand-in for the PDF SDK's NewPage, which is not served: only the members the tree calls.
package com.pspdfkit.document.processor;

import androidx.annotation.NonNull;

import com.pspdfkit.utils.Size;

/** Page sizes for new pages, in PDF points. */
public class NewPage {
    /** ISO A4, 210 x 297 mm. */
    @NonNull public static final Size PAGE_SIZE_A4 = new Size(595f, 842f);
}
