// Stand-in for the PDF SDK's TextSelectionManager, which is not served: only the members the tree calls.
package com.pspdfkit.ui.special_mode.manager;

import androidx.annotation.NonNull;

import com.pspdfkit.ui.special_mode.controller.TextSelectionController;

/** Registration of text selection mode listeners. */
public interface TextSelectionManager {

    interface OnTextSelectionModeChangeListener {
        void onEnterTextSelectionMode(@NonNull TextSelectionController controller);

        void onExitTextSelectionMode(@NonNull TextSelectionController controller);
    }

    void addOnTextSelectionModeChangeListener(@NonNull OnTextSelectionModeChangeListener listener);

    void removeOnTextSelectionModeChangeListener(@NonNull OnTextSelectionModeChangeListener listener);
}
