// Stand-in for the PDF SDK's ShapeAnnotationPreviewInspectorView, which is not served: only the members the tree calls.
package com.pspdfkit.ui.inspector.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.ui.inspector.PropertyInspectorView;

/** Preview row at the top of the inspector (nothing is rendered in the stand-in). */
public class ShapeAnnotationPreviewInspectorView extends FrameLayout implements PropertyInspectorView {

    public ShapeAnnotationPreviewInspectorView(@NonNull Context context) {
        super(context);
    }

    public ShapeAnnotationPreviewInspectorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }
}
