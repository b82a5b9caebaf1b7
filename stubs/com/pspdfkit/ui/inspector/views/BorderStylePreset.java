// Stand-in for the PDF SDK's BorderStylePreset, which is not served: only the members the tree calls.
package com.pspdfkit.ui.inspector.views;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.BorderStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A border style with its dash pattern, as offered by the border style picker. */
public class BorderStylePreset {
    @NonNull private final BorderStyle borderStyle;
    @Nullable private final List<Integer> dashArray;

    public BorderStylePreset(@NonNull BorderStyle borderStyle) {
        this(borderStyle, null);
    }

    public BorderStylePreset(@NonNull BorderStyle borderStyle, @Nullable List<Integer> dashArray) {
        this.borderStyle = borderStyle;
        this.dashArray = dashArray != null ? Collections.unmodifiableList(new ArrayList<>(dashArray)) : null;
    }

    @NonNull
    public BorderStyle getBorderStyle() {
        return borderStyle;
    }

    @Nullable
    public List<Integer> getDashArray() {
        return dashArray;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BorderStylePreset)) return false;
        BorderStylePreset other = (BorderStylePreset) o;
        return borderStyle == other.borderStyle && (dashArray == null ? other.dashArray == null : dashArray.equals(other.dashArray));
    }

    @Override
    public int hashCode() {
        return 31 * borderStyle.hashCode() + (dashArray != null ? dashArray.hashCode() : 0);
    }
}
