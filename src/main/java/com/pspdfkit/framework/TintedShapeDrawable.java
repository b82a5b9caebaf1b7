/*
 * A shape drawable whose fill color follows a color state list and changes the paint color
 * whenever the drawable's state changes.
 */
package com.pspdfkit.framework;

import android.content.res.ColorStateList;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

import androidx.annotation.Nullable;

public final class TintedShapeDrawable extends ShapeDrawable {
    @Nullable
    private ColorStateList tint;

    public TintedShapeDrawable(Shape shape, @Nullable ColorStateList colorStateList) {
        super(shape);
        this.tint = colorStateList;
        this.applyTint();
    }

    private boolean applyTint() {
        if (this.tint == null) {
            return false;
        }
        // When the list has no color for the current state, the current paint color stays.
        getPaint().setColor(this.tint.getColorForState(getState(), getPaint().getColor()));
        invalidateSelf();
        return true;
    }

    @Override
    public final boolean isStateful() {
        // Reports itself stateful only when a tint exists, because only then does the state change
        // how it draws.
        return this.tint != null;
    }

    @Override
    protected final boolean onStateChange(int[] iArr) {
        // The non-short-circuit | makes applyTint run even when the base class already reports a
        // change.
        return super.onStateChange(iArr) | applyTint();
    }
}
