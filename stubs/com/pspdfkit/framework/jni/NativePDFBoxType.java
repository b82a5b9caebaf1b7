// Stand-in for the PDF SDK's NativePDFBoxType, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

/** PDF page boxes; same order as PdfBox (mapped by ordinal). */
public enum NativePDFBoxType {
    MEDIA_BOX,
    CROP_BOX,
    BLEED_BOX,
    TRIM_BOX,
    ART_BOX
}
