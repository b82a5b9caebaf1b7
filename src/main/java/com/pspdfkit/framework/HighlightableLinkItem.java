/*
 * Draws a link annotation over the page as a filled rounded rectangle with a border. It uses four
 * paints shared by every instance, which are set up from the annotation theme on the first draw of
 * any instance. The operation-flag queries double as state switches: isResizable turns the
 * highlight on, isRotatable and isMovable turn it off, and isSelectable runs the link's action
 * through the ActionResolver. The order in which callers query these flags therefore decides which
 * paints the next draw uses.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.ActionResolver;
import com.pspdfkit.annotations.actions.ActionSender;

/**
 * An annotation item representing a link annotation.
 */
public final class HighlightableLinkItem extends AnnotationDrawable {

    /**
     * Static, so the shared paints are configured once per class, using the theme read at that
     * first draw.
     */
    private static boolean initialized = false;

    @NonNull private static Paint normalFillPaint = new Paint();
    @NonNull private static Paint normalStrokePaint = new Paint();

    @NonNull private static Paint highlightFillPaint = new Paint();
    @NonNull private static Paint highlightStrokePaint = new Paint();

    /**
     * Per-instance references into the shared paints. Switching the highlight only swaps these
     * references and never alters the shared paints.
     */
    @NonNull private Paint fillPaint = normalFillPaint;
    @NonNull private Paint strokePaint = normalStrokePaint;

    @NonNull private final ActionResolver actionResolver;

    private boolean highlighted = false;

    public HighlightableLinkItem(@NonNull LinkAnnotation link, @NonNull ActionResolver actionResolver) {
        super(link);
        this.actionResolver = actionResolver;
    }

    @Override
    public void draw(@NonNull Context context, @NonNull Canvas canvas) {
        // The base drawing comes first so the link box is painted on top of it.
        super.draw(context, canvas);

        if (!initialized) {
            final AnnotationThemeConfiguration config = AnnotationConfigUtils.getAnnotationThemeConfiguration();

            // Init paints
            initialized = true;

            // DARKEN keeps the darker value of the box and the page per channel, so dark page
            // content under the link stays visible.
            final PorterDuffXfermode xferMode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);

            normalFillPaint.setStyle(Paint.Style.FILL);
            normalFillPaint.setXfermode(xferMode);
            normalFillPaint.setColor(config.linkBackgroundColor);

            normalStrokePaint.setStyle(Paint.Style.STROKE);
            normalStrokePaint.setXfermode(xferMode);
            normalStrokePaint.setColor(config.linkBorderColor);

            highlightFillPaint.setStyle(Paint.Style.FILL);
            highlightFillPaint.setXfermode(xferMode);
            highlightFillPaint.setColor(config.linkHighlightBackgroundColor);

            highlightStrokePaint.setStyle(Paint.Style.STROKE);
            highlightStrokePaint.setXfermode(xferMode);
            highlightStrokePaint.setColor(config.linkHighlightBorderColor);

            // Instances start out pointing at these same normal paints, so this reassignment
            // leaves them unchanged.
            fillPaint = normalFillPaint;
            strokePaint = normalStrokePaint;
        }

        // The radius is 2 density-independent units; on a screen with density 3 that is 6 pixels.
        final float cornerRadius = 2.f * context.getResources().getDisplayMetrics().density;
        // The fill is drawn before the stroke so the border stays on top.
        canvas.drawRoundRect(pageRect.getScreenRect(), cornerRadius, cornerRadius, fillPaint);
        canvas.drawRoundRect(pageRect.getScreenRect(), cornerRadius, cornerRadius, strokePaint);
    }

    // We piggy-back on the different operations flags here, to switch between "normal" and "highlighted" drawing
    // behavior for this kind of annotation.

    @Override
    public boolean isResizable() {
        // Asking whether the item is resizable switches it to the highlight paints and always
        // answers true.
        highlighted = true;
        fillPaint = highlightFillPaint;
        strokePaint = highlightStrokePaint;
        return true;
    }

    @Override
    public boolean isRotatable() {
        // Always clears the highlight and answers true. isMovable, by contrast, clears it only
        // when it is set.
        highlighted = false;
        fillPaint = normalFillPaint;
        strokePaint = normalStrokePaint;
        return true;
    }

    @Override
    public boolean isMovable() {
        // Returns false while not highlighted, so movement is reported only after isResizable set
        // the highlight, and that query then clears it.
        if (!highlighted) {
            return false;
        }
        highlighted = false;
        fillPaint = normalFillPaint;
        strokePaint = normalStrokePaint;
        return true;
    }

    @Override
    public boolean isSelectable() {
        // Executes the link's action, if there is one.
        Annotation annotation = this.annotation;
        // Non-link annotations and links without an action still count as selectable. When an
        // action exists, it runs once on every call as a side effect of the query.
        if (!(annotation instanceof LinkAnnotation)) {
            return true;
        }
        Action action = ((LinkAnnotation)annotation).getAction();
        if (action == null) {
            return true;
        }
        actionResolver.executeAction(action, new ActionSender(this.annotation));
        return true;
    }
}
