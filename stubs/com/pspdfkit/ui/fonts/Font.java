// Stand-in for the PDF SDK's Font, which is not served: only the members the tree calls.
package com.pspdfkit.ui.fonts;

import android.graphics.Typeface;

import androidx.annotation.NonNull;

/** A font that annotations can use: its PDF name and the typeface that shows it. */
public class Font {
    @NonNull private final String name;
    @NonNull private final Typeface defaultTypeface;

    public Font(@NonNull String name, @NonNull Typeface defaultTypeface) {
        this.name = name;
        this.defaultTypeface = defaultTypeface;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    public Typeface getDefaultTypeface() {
        return defaultTypeface;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Font && name.equals(((Font) o).name));
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return "Font{" + name + "}";
    }
}
