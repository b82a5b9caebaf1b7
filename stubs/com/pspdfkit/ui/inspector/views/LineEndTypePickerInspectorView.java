// Stand-in for the PDF SDK's LineEndTypePickerInspectorView, which is not served: only the members the tree calls.
package com.pspdfkit.ui.inspector.views;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.LineEndType;

import java.util.ArrayList;
import java.util.List;

/** Row that picks the line end type of the start or the end of a line. */
public class LineEndTypePickerInspectorView extends LabeledInspectorView {

    public interface LineEndTypePickerListener {
        void onLineEndTypePicked(@NonNull LineEndTypePickerInspectorView view, @NonNull LineEndType lineEndType);
    }

    @NonNull private final List<LineEndType> lineEndTypes;
    @NonNull private LineEndType selectedType;
    private final boolean lineStart;
    @Nullable private final LineEndTypePickerListener listener;

    public LineEndTypePickerInspectorView(@NonNull Context context, @Nullable String label, @NonNull List<LineEndType> lineEndTypes,
                                          @NonNull LineEndType selectedType, boolean lineStart, @Nullable LineEndTypePickerListener listener) {
        super(context, label);
        this.lineEndTypes = new ArrayList<>(lineEndTypes);
        this.selectedType = selectedType;
        this.lineStart = lineStart;
        this.listener = listener;
    }

    public boolean isLineStart() {
        return lineStart;
    }

    @NonNull
    public LineEndType getSelectedType() {
        return selectedType;
    }

    public void setSelectedType(@NonNull LineEndType type) {
        if (!lineEndTypes.contains(type)) {
            throw new IllegalArgumentException("Line end type is not offered by this picker.");
        }
        selectedType = type;
        if (listener != null) {
            listener.onLineEndTypePicked(this, type);
        }
    }
}
