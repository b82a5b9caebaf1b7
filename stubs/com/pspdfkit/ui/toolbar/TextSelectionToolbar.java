// Stand-in for the PDF SDK's TextSelectionToolbar, which is not served: only the members the tree calls.
package com.pspdfkit.ui.toolbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.ui.special_mode.controller.TextSelectionController;

/** Toolbar of the text selection mode. */
public class TextSelectionToolbar extends ContextualToolbar<TextSelectionController> {

    public TextSelectionToolbar(@NonNull Context context) {
        this(context, null);
    }

    public TextSelectionToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
