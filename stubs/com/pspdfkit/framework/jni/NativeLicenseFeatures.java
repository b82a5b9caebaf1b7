// Stand-in for the PDF SDK's NativeLicenseFeatures, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

/** Features a licence can hold. */
public enum NativeLicenseFeatures {
    ANNOTATION_EDITING,
    ANNOTATION_REPLIES,
    ACRO_FORMS,
    DIGITAL_SIGNATURES,
    DOCUMENT_EDITING,
    PDF_CREATION,
    INDEXED_FTS,
    IMAGE_DOCUMENT,
    COMPARISON,
    REDACTION
}
