/*
 * Preview drawable for a line style. It draws a horizontal line through a LineProperties renderer
 * with the chosen ends, color, width and border style, or a circle with a diagonal slash when the
 * style is NONE. Bounds changes position the line and a rounded selection background. State
 * changes toggle selection, which fills that background with the base color and redraws the line
 * in a theme-contrasting color. One public constructor takes line ends with a solid style, the
 * other a border style with no line ends; both, and mutate, go through one private constructor.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineEndType;

import java.util.List;

/**
 * A drawable that previews a line with its line ends and border style, with a background when selected.
 */
public final class LineEndBorderDrawable extends Drawable {

    /**
     * A shared identity matrix, so the renderer draws in the drawable's own pixel coordinates with
     * no transform.
     */
    private static final Matrix identityMatrix = new Matrix();

    @NonNull private Paint strokePaint;
    @NonNull private final Paint fillPaint;
    /**
     * The renderer's color is rewritten on every draw, so the current selection state decides the
     * color of the line and its ends.
     */
    @NonNull private final LineProperties lineEndRenderer;
    @NonNull private final Path path;
    @ColorInt private final int color;
    private final float strokeWidth;
    @NonNull private final BorderStyle borderStyle;
    @Nullable private final List<Integer> dashArray;
    private final int inset;
    private final int padding;
    @NonNull private final Context context;
    @NonNull private final LineEndType lineEndStart;
    @NonNull private final LineEndType lineEndEnd;
    private boolean selected;

    public LineEndBorderDrawable(@NonNull Context context, @ColorInt int color, float strokeWidth, @NonNull LineEndType lineEndStart, @NonNull LineEndType lineEndEnd) {
        // Uses the solid style with no dash array.
        this(context, color, strokeWidth, BorderStyle.SOLID, null, lineEndStart, lineEndEnd);
    }

    public LineEndBorderDrawable(@NonNull Context context, @ColorInt final int color, float strokeWidth, @NonNull final BorderStyle borderStyle, @Nullable List<Integer> dashArray) {
        // A DASHED style needs at least two dash entries, such as [3, 3]; a null list or a single
        // value throws.
        this(context, color, strokeWidth, borderStyle, dashArray, LineEndType.NONE, LineEndType.NONE);

        if (borderStyle == BorderStyle.DASHED && (dashArray == null || dashArray.size() < 2)) {
            throw new IllegalArgumentException("You need to specify dash array when at least 2 elements when using DASHED border style.");
        }
    }

    private LineEndBorderDrawable(@NonNull Context context, @ColorInt int color, float strokeWidth, @NonNull BorderStyle borderStyle, @Nullable List<Integer> dashArray, @NonNull LineEndType lineEndStart, @NonNull LineEndType lineEndEnd) {
        this.context = context;
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.borderStyle = borderStyle;
        this.dashArray = dashArray;
        this.lineEndStart = lineEndStart;
        this.lineEndEnd = lineEndEnd;

        // The stroke paint's color is set anew on every draw from the selection state.
        strokePaint = BaseShape.createStrokePaint();

        lineEndRenderer = new LineProperties();
        lineEndRenderer.color = color;
        lineEndRenderer.lineWidth = strokeWidth;
        lineEndRenderer.borderStyle = this.borderStyle;
        lineEndRenderer.dashArray = dashArray;
        lineEndRenderer.setLineEnds(new Pair<>(lineEndStart, lineEndEnd));

        path = new Path();

        // The inset keeps the line's ends away from the left and right edges, and the padding
        // keeps the selection background away from every edge; both are converted by dpToPx.
        inset = DrawableTintHelper.dpToPx(context, 8);
        padding = DrawableTintHelper.dpToPx(context, 2);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        // The background uses the base color, while a selected line switches to a contrasting
        // color, so the line stays visible over the fill.
        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (selected) {
            // The background is painted before the line so the line lies on top of it.
            final int contrastingColor = ColorContrastUtils.getThemeContrastingColor(context, color);
            lineEndRenderer.color = contrastingColor;
            strokePaint.setColor(contrastingColor);
            canvas.drawPath(path, fillPaint);
        } else {
            strokePaint.setColor(color);
            lineEndRenderer.color = color;
        }
        if (this.borderStyle == BorderStyle.NONE) {
            // draw prohibited circle for NONE border style
            strokePaint.setStrokeWidth(strokeWidth * 2);

            // These divisions use ints, so an odd width of 101 gives a middle of 50, not 50.5.
            final float middleX = getBounds().width() / 2;
            final float middleY = getBounds().height() / 2;
            // The radius is half the width minus eight paddings: a width of 100 with 4-pixel
            // padding gives 50 - 32 = 18.
            final float radius = getBounds().width() / 2 - padding * 8;

            canvas.drawCircle(middleX, middleY, radius, strokePaint);

            // draw a 45 degree slanted line to make a "prohibited" sign
            final float offset = (float)(Math.sin(45d / 180 * Math.PI) * radius);
            // sin 45° times the radius puts both ends of the slash on the circle's diagonal; a
            // radius of 18 gives an offset of about 12.7.
            canvas.drawLine(middleX - offset, middleY - offset, middleX + offset, middleY + offset,
                    strokePaint);
        } else {
            lineEndRenderer.draw(canvas, strokePaint, null, identityMatrix, 1.0f);
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isStateful() {
        // Views forward state only to drawables that report themselves stateful; otherwise
        // onStateChange would not be called from them and selection would never show.
        return true;
    }

    @Override
    @NonNull
    public Drawable mutate() {
        // The copy gets its own path, paints and renderer, with selection off. Its geometry is
        // rebuilt on its next onBoundsChange, and it skips the DASHED check because it uses the
        // private constructor.
        return new LineEndBorderDrawable(context, color, strokeWidth, borderStyle,
                dashArray, lineEndStart, lineEndEnd);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Zero-area bounds are ignored, which leaves the previous line and path in place.
        if (bounds.width() > 0 && bounds.height() > 0) {
            // only calculate on non zero bounds

            // Update start, end point that we draw. Add some padding for selection drawing.
            final float line = bounds.height() / 2;
            // The line runs at half height between the insets: bounds of 200x40 with a 16-pixel
            // inset give a line from (16,20) to (184,20).
            lineEndRenderer.setLine(inset, line, bounds.width() - inset, line);

            // create a rounded rectangle for the selection background
            path.reset();
            path.addRoundRect(new RectF(padding, padding, bounds.width() - padding,
                    bounds.height() - padding), 4, 4, Path.Direction.CW);
            path.setFillType(Path.FillType.EVEN_ODD);

            // Requests a redraw with the new geometry.
            invalidateSelf();
        }
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        boolean newSelected = false;
        for (int state : stateSet) {
            // Only state_selected matters; other states, such as pressed, are ignored.
            if (state == android.R.attr.state_selected) {
                newSelected = true;
                break;
            }
        }
        // Returning true only on a real change tells the caller the appearance changed and a
        // redraw is needed.
        if (newSelected != selected) {
            selected = newSelected;
            return true;
        }
        return false;
    }
}
