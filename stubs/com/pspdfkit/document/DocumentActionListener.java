// Stand-in for the PDF SDK's DocumentActionListener, which is not served: only the members the tree calls.
package com.pspdfkit.document;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.actions.Action;

/** Gets a chance to handle a PDF action before the default handling. */
public interface DocumentActionListener {
    /** Returns true when the action was handled. */
    boolean onExecuteAction(@NonNull Action action);
}
