// Stand-in for the PDF SDK's UserInterfaceViewMode, which is not served: only the members the tree calls.
package com.pspdfkit.configuration.activity;

/** When the PDF activity shows its user interface. */
public enum UserInterfaceViewMode {
    USER_INTERFACE_VIEW_MODE_AUTOMATIC, USER_INTERFACE_VIEW_MODE_VISIBLE, USER_INTERFACE_VIEW_MODE_HIDDEN;
}
