// Stand-in for the PDF SDK's EdgeInsets, which is not served: only the members the tree calls.
package com.pspdfkit.utils;

/** Insets on the four sides, in the order top, left, bottom, right. */
public final class EdgeInsets {
    public final float top;
    public final float left;
    public final float bottom;
    public final float right;

    public EdgeInsets() {
        this(0f, 0f, 0f, 0f);
    }

    public EdgeInsets(float top, float left, float bottom, float right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EdgeInsets)) return false;
        EdgeInsets that = (EdgeInsets) o;
        return top == that.top && left == that.left && bottom == that.bottom && right == that.right;
    }

    @Override
    public int hashCode() {
        int result = Float.floatToIntBits(top);
        result = 31 * result + Float.floatToIntBits(left);
        result = 31 * result + Float.floatToIntBits(bottom);
        return 31 * result + Float.floatToIntBits(right);
    }
}
