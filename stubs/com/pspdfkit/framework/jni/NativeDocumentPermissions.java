// Stand-in for the PDF SDK's NativeDocumentPermissions, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

/** Document permission flags; same order as DocumentPermissions (mapped by ordinal). */
public enum NativeDocumentPermissions {
    PRINTING,
    MODIFICATION,
    EXTRACT,
    ANNOTATIONS_AND_FORMS,
    FILL_FORMS,
    EXTRACT_ACCESSIBILITY,
    ASSEMBLE,
    PRINT_HIGH_QUALITY
}
