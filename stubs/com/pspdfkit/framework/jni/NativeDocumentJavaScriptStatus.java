// Stand-in for the PDF SDK's NativeDocumentJavaScriptStatus, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

/** Whether JavaScript runs in a document. */
public enum NativeDocumentJavaScriptStatus {
    DISABLED,
    ENABLED,
    ENABLED_QUIET_MODE
}
