// A stand-in for MaterialEditText (com.rengwuxian.materialedittext), whose served 2.1.4 is built on
// the old support library: an AndroidX EditText with a floating label above the text, a coloured
// underline and a character counter.
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class MaterialEditText extends AppCompatEditText {
    /** No floating label. */
    public static final int FLOATING_LABEL_NONE = 0;
    /** A floating label, in the label colour. */
    public static final int FLOATING_LABEL_NORMAL = 1;
    /** A floating label, in the primary colour while the field has focus. */
    public static final int FLOATING_LABEL_HIGHLIGHT = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int floatingLabel = FLOATING_LABEL_NONE;
    private CharSequence floatingLabelText;
    private int floatingLabelTextColor = Color.GRAY;
    private int underlineColor = Color.GRAY;
    private int helperTextColor = Color.GRAY;
    private int primaryColor = Color.DKGRAY;
    private int errorColor = Color.RED;
    private int minCharacters;
    private int maxCharacters;
    private boolean singleLineEllipsis;
    private CharSequence helperText;
    private int basePaddingTop;
    private int basePaddingBottom;

    public MaterialEditText(Context context) {
        this(context, null);
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public MaterialEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        basePaddingTop = getPaddingTop();
        basePaddingBottom = getPaddingBottom();
        // the underline is drawn by this view
        setBackground(null);
        applyPaddings();
    }

    public void setFloatingLabel(int mode) {
        floatingLabel = mode;
        applyPaddings();
        invalidate();
    }

    public void setFloatingLabelText(CharSequence text) {
        floatingLabelText = text;
        invalidate();
    }

    public CharSequence getFloatingLabelText() {
        return floatingLabelText == null ? getHint() : floatingLabelText;
    }

    public void setFloatingLabelTextColor(int color) {
        floatingLabelTextColor = color;
        invalidate();
    }

    public void setUnderlineColor(int color) {
        underlineColor = color;
        invalidate();
    }

    public void setHelperText(CharSequence text) {
        helperText = text;
        applyPaddings();
        invalidate();
    }

    public void setHelperTextColor(int color) {
        helperTextColor = color;
        invalidate();
    }

    /** The colour of the underline and highlighted label while the field has focus. */
    public void setPrimaryColor(int color) {
        primaryColor = color;
        invalidate();
    }

    /** The colour of the underline and counter while the length is out of bounds. */
    public void setErrorColor(int color) {
        errorColor = color;
        invalidate();
    }

    public void setSingleLineEllipsis(boolean enabled) {
        singleLineEllipsis = enabled;
        if (enabled) {
            setEllipsize(TextUtils.TruncateAt.END);
        }
        invalidate();
    }

    public void setMaxCharacters(int max) {
        maxCharacters = max;
        applyPaddings();
        invalidate();
    }

    public int getMaxCharacters() {
        return maxCharacters;
    }

    public void setMinCharacters(int min) {
        minCharacters = min;
        applyPaddings();
        invalidate();
    }

    public int getMinCharacters() {
        return minCharacters;
    }

    /** False when a minimum or maximum length is set and the text is outside it. */
    public boolean isCharactersCountValid() {
        int count = getText() == null ? 0 : getText().length();
        return (minCharacters <= 0 || count >= minCharacters)
                && (maxCharacters <= 0 || count <= maxCharacters);
    }

    private boolean hasCounter() {
        return minCharacters > 0 || maxCharacters > 0;
    }

    private float labelTextSize() {
        return 12 * getResources().getDisplayMetrics().scaledDensity;
    }

    private void applyPaddings() {
        int top = basePaddingTop + (floatingLabel != FLOATING_LABEL_NONE ? (int) (labelTextSize() + 4 * density) : 0);
        int bottom = basePaddingBottom + (int) (8 * density)
                + (hasCounter() || helperText != null ? (int) (labelTextSize() + 4 * density) : 0);
        super.setPadding(getPaddingLeft(), top, getPaddingRight(), bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int scrollX = getScrollX();
        final int left = scrollX + getPaddingLeft();
        final int right = scrollX + getWidth() - getPaddingRight();
        final boolean valid = isCharactersCountValid();
        final int length = getText() == null ? 0 : getText().length();

        // underline
        int lineY = getScrollY() + getHeight() - getPaddingBottom() + (int) (4 * density);
        if (!valid) {
            paint.setColor(errorColor);
            canvas.drawRect(left, lineY, right, lineY + 2 * density, paint);
        } else if (hasFocus()) {
            paint.setColor(primaryColor);
            canvas.drawRect(left, lineY, right, lineY + 2 * density, paint);
        } else {
            paint.setColor(underlineColor);
            canvas.drawRect(left, lineY, right, lineY + density, paint);
        }

        paint.setTextSize(labelTextSize());
        float bottomTextY = lineY + 2 * density + labelTextSize();

        // counter and helper text
        if (hasCounter()) {
            String counter = maxCharacters > 0
                    ? (minCharacters > 0 ? minCharacters + "-" : "") + length + " / " + maxCharacters
                    : length + " / " + minCharacters + "+";
            paint.setColor(valid ? helperTextColor : errorColor);
            canvas.drawText(counter, right - paint.measureText(counter), bottomTextY, paint);
        }
        if (helperText != null) {
            paint.setColor(helperTextColor);
            canvas.drawText(helperText.toString(), left, bottomTextY, paint);
        }

        // floating label, shown once there is text
        CharSequence label = getFloatingLabelText();
        // The label appears at full size as soon as the field holds text, with no animation;
        // MaterialEditText instead animates the label in as text is entered and out again when the
        // text is cleared.
        if (floatingLabel != FLOATING_LABEL_NONE && label != null && length > 0) {
            paint.setColor(floatingLabel == FLOATING_LABEL_HIGHLIGHT && hasFocus() ? primaryColor : floatingLabelTextColor);
            Rect bounds = new Rect();
            String text = label.toString();
            paint.getTextBounds(text, 0, text.length(), bounds);
            canvas.drawText(text, left, getScrollY() + basePaddingTop + labelTextSize(), paint);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        invalidate();
    }
}
