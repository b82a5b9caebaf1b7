// Stand-in for the PDF SDK's FormManager, which is not served: only the members the tree calls.
package com.pspdfkit.ui.special_mode.manager;

/** Form editing events. */
public interface FormManager {

    /** Notified when form element editing starts, changes or ends. */
    interface OnFormElementEditingModeChangeListener {
    }
}
