// Stand-in for the PDF SDK's PdfBox, which is not served: only the members the tree calls.
package com.pspdfkit.document;

/** The page boxes of a PDF page (mapped to the native box type by ordinal). */
public enum PdfBox {
    MEDIA_BOX, CROP_BOX, BLEED_BOX, TRIM_BOX, ART_BOX
}
