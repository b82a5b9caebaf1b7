// Stand-in for the PDF SDK's ToolbarThemeAttributes, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.annotation.NonNull;

import com.pspdfkit.R;

/** Reads the main toolbar's theme attributes; the array must be recycled by the caller. */
public final class ToolbarThemeAttributes {
    private ToolbarThemeAttributes() {
    }

    @NonNull
    public static TypedArray obtainStyledAttributes(@NonNull Context context) {
        return context.getTheme().obtainStyledAttributes(null, R.styleable.pspdf__MainToolbar, 0, 0);
    }
}
