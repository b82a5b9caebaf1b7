package com.pspdfkit.framework

import android.graphics.PointF
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint

import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.utils.EdgeInsets
import com.pspdfkit.utils.FreeTextAnnotationUtils
import com.pspdfkit.utils.Size

internal object FreeTextLayout {

    /**
     * Does nothing when there are no callout points. Any count other than three is read as two
     * points, tip then end.
     */
    @JvmStatic
    fun adjustCalloutLayout(freeTextAnnotation: FreeTextAnnotation) {
        val calloutPoints = freeTextAnnotation.callOutPoints
        if (calloutPoints.isEmpty()) {
            return
        }

        val bounds = freeTextAnnotation.boundingBox
        val insets = freeTextAnnotation.textInsets
        val adjustedTextBounds = RectF(
                bounds.left + insets.left,
                bounds.top - insets.top,
                bounds.right - insets.right,
                bounds.bottom + insets.bottom)

        // Find the center of the adjusted text area.
        val textCenter = PointF(adjustedTextBounds.centerX(), adjustedTextBounds.centerY())

        // The first point is the tip of the callout.
        val knee1 = calloutPoints[0]

        // With only two points there is no middle knee point.
        var knee2: PointF? = null
        val knee3: PointF
        when (calloutPoints.size) {
            3 -> {
                knee2 = calloutPoints[1]
                knee3 = calloutPoints[2]
            }
            else -> {
                knee3 = calloutPoints[1]
            }
        }

        // Find the angle (degrees) between the text center and knee point (relative format).
        val relativeAngle = Math.toDegrees(Math.atan2((knee1.y - textCenter.y).toDouble(), (knee1.x - textCenter.x).toDouble()))

        // Make the angle absolute so it's ranged from 0° to 360°.
        val absoluteAngle = (relativeAngle + 360.0) % 360.0

        // Now calculate which side of the bounding box is closest in relation to first knee point.
        // Then set the last knee point to the center of that side
        // and set the second knee to be between first knee point and the last knee point.
        if (absoluteAngle > 45 && absoluteAngle <= 135) {
            // Angles here come from raw coordinates, so 45°–135° means the tip has a larger y than
            // the text center; the last knee goes to the middle of the top edge.
            knee3.set(textCenter.x, adjustedTextBounds.top)
            // The middle knee sits halfway between the tip and the last knee along y, keeping the
            // last segment straight. Example: knee3.y 100, tip y 160 gives knee2.y 130.
            knee2?.set(knee3.x, knee3.y - (knee3.y - knee1.y) / 2)
        } else if (absoluteAngle > 135 && absoluteAngle <= 225) {
            knee3.set(adjustedTextBounds.left, textCenter.y)
            // Same midpoint rule along x for the left edge: knee3.x 50, tip x 10 gives knee2.x 30.
            knee2?.set(knee3.x - (knee3.x - knee1.x) / 2, knee3.y)
        } else if (absoluteAngle > 225 && absoluteAngle <= 315) {
            knee3.set(textCenter.x, adjustedTextBounds.bottom)
            knee2?.set(knee3.x, knee3.y - (knee3.y - knee1.y) / 2)
        } else {
            // Angles above 315° or up to 45° (including exactly 0°) fall through to the right
            // edge.
            knee3.set(adjustedTextBounds.right, textCenter.y)
            knee2?.set(knee3.x - (knee3.x - knee1.x) / 2, knee3.y)
        }

        // Grow the insets on each side the first knee point (plus padding) lies beyond.
        val padding = freeTextAnnotation.borderWidth * 1.5f + 15.0f

        // EdgeInsets takes top, left, bottom, right here; each value is how far the padded tip
        // lies outside that side, and 0 when it lies inside. Example: tip x 20, padding 18, left
        // 50 gives a left inset of 50 - 2 = 48.
        val alteredInsets = EdgeInsets(
                Math.max((knee1.y + padding) - adjustedTextBounds.top, 0f),
                Math.max(adjustedTextBounds.left - (knee1.x - padding), 0f),
                Math.max(adjustedTextBounds.bottom - (knee1.y - padding), 0f),
                Math.max((knee1.x + padding) - adjustedTextBounds.right, 0f))

        // Growing the box by the new insets makes it reach the padded tip, while the insets keep
        // the text area itself where it was.
        adjustedTextBounds.bottom -= alteredInsets.bottom
        adjustedTextBounds.top += alteredInsets.top
        adjustedTextBounds.left -= alteredInsets.left
        adjustedTextBounds.right += alteredInsets.right
        freeTextAnnotation.boundingBox = adjustedTextBounds
        freeTextAnnotation.setTextInsets(alteredInsets)
        // knee2 and knee3 were changed in place, so writing the same list back stores the new knee
        // positions.
        freeTextAnnotation.setCallOutPoints(calloutPoints)
    }

    @JvmStatic
    fun fitBoundsToText(freeTextAnnotation: FreeTextAnnotation, pageSize: Size,
                        widthMode: FreeTextAnnotationUtils.ScaleMode,
                        heightMode: FreeTextAnnotationUtils.ScaleMode) {
        val insets = freeTextAnnotation.textInsets
        val bounds = freeTextAnnotation.boundingBox
        val borderWidth = freeTextAnnotation.borderWidth
        val paint = TextPaint()
        // Padding is at least 1.5 even with no border, so the measured box never hugs the glyphs.
        val padding = Math.max(borderWidth, 1f) * 1.5f

        val overrideWidth: Float
        if (widthMode == FreeTextAnnotationUtils.ScaleMode.FIXED) {
            // A fixed width wraps the text inside the current box. Any other mode wraps against
            // the full page width so the text can grow.
            overrideWidth = bounds.width() - insets.left - insets.right - padding * 2 - borderWidth
        } else {
            overrideWidth = pageSize.width - insets.left - insets.right - padding * 2 - borderWidth * 2
        }

        val fontName = freeTextAnnotation.fontName
        if (fontName != null) {
            val font = Analytics.getFontManager().getFontByName(fontName)
            if (font != null) {
                paint.typeface = font.defaultTypeface
            }
        }
        paint.textSize = freeTextAnnotation.textSize

        // StaticLayout needs a positive width, so a box too narrow for its insets still lays out
        // at 1 px.
        val layout = StaticLayout(freeTextAnnotation.contents, paint, Math.max(1, overrideWidth.toInt()),
                Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)
        var height = (layout.getLineBottom(layout.lineCount - 1) - layout.getLineTop(0)).toFloat()
        // The widest wrapped line decides the width, not the wrap width, so a short text gets a
        // tight box.
        var width = layout.getLineWidth(0)

        for (i in 1 until layout.lineCount) {
            width = Math.max(width, layout.getLineWidth(i))
        }
        // Add insets, padding and border to the measured text size.
        width = insets.left + insets.right + width + padding * 2 + 2 * borderWidth
        // Only one border width is added to the height, against two for the width.
        height = insets.top + insets.bottom + height + padding * 2 + borderWidth

        when (widthMode) {
            FreeTextAnnotationUtils.ScaleMode.EXPAND -> width = Math.max(width, bounds.width())
            FreeTextAnnotationUtils.ScaleMode.SCALE -> {
            }
            FreeTextAnnotationUtils.ScaleMode.FIXED -> width = bounds.width()
        }
        // Ensure that we're not expanding outside of the page bounds.
        width = Math.min(pageSize.width, width)

        when (heightMode) {
            // Heights are taken as absolute values because PDF boxes can have top above bottom,
            // giving a negative height.
            FreeTextAnnotationUtils.ScaleMode.EXPAND -> height = Math.max(height, Math.abs(bounds.height()))
            FreeTextAnnotationUtils.ScaleMode.SCALE -> {
            }
            FreeTextAnnotationUtils.ScaleMode.FIXED -> height = Math.abs(bounds.height())
        }
        // Ensure that we're not expanding outside of the page bounds.
        height = Math.min(pageSize.height, height)

        // If annotation is on the right edge of page, expand to the left.
        val newBounds = if (bounds.left + width > pageSize.width) {
            // Keeping the right edge fixed grows the box toward the left. Bottom is top minus
            // height because y grows upward in page space.
            RectF(bounds.right - width, bounds.top, bounds.right, bounds.top - height)
        } else {
            RectF(bounds.left, bounds.top, bounds.left + width, bounds.top - height)
        }
        freeTextAnnotation.boundingBox = newBounds
    }
}
