// Stand-in for the PDF SDK's DocumentPermissions, which is not served: only the members the tree calls.
package com.pspdfkit.document;

/** Permission flags of a PDF document (mapped to the native flags by ordinal). */
public enum DocumentPermissions {
    PRINTING, MODIFICATION, EXTRACT, ANNOTATIONS_AND_FORMS, FILL_FORMS, EXTRACT_ACCESSIBILITY, ASSEMBLE, PRINT_HIGH_QUALITY
}
