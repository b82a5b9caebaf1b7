// Stand-in for the PDF SDK's AnnotationReplyFeatures, which is not served: only the members the tree calls.
package com.pspdfkit.configuration.annotations;

/** Whether annotation replies can be added, only read, or are off. */
public enum AnnotationReplyFeatures {
    ENABLED, READ_ONLY, DISABLED;
}
