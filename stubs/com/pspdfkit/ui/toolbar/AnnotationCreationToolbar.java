// Stand-in for the PDF SDK's AnnotationCreationToolbar, which is not served: only the members the tree calls.
package com.pspdfkit.ui.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.R;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;

/** Toolbar of the annotation creation mode, with one item per creation tool. */
public class AnnotationCreationToolbar extends ContextualToolbar<AnnotationCreationController> {

    public AnnotationCreationToolbar(@NonNull Context context) {
        this(context, null);
    }

    public AnnotationCreationToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Only the highlight item is added here, unlike the SDK, which adds one per creation tool.
        ImageButton highlight = new ImageButton(context);
        highlight.setId(R.id.pspdf__annotation_creation_toolbar_item_highlight);
        highlight.setContentDescription(context.getString(R.string.pspdf__edit_menu_highlight));
        addView(highlight);
    }
}
