package com.pspdfkit.framework

import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.utils.Size

/**
 * Calculates the screen positions for selection handles on page view.
 */
internal class SelectionHandleCalculator(private val selectionLayout: AnnotationSelectionLayout) {
    /** The spacing between the content and the handles. */
    var handleSpacing = 0
    /** the bounds of the content in view space   */
    var contentBounds = RectF(0f, 0f, 0f, 0f)
    /** [RectF] that is reused for calculations to reduce memory allocations.  */
    private val tempContentRect = RectF()
    /** [Rect] that is reused for calculations to reduce memory allocations.  */
    private val tempRect = Rect()
    /** [Rect] that is reused for calculations to reduce memory allocations.  */
    val screenRect = Rect()
    /**
     * Reusable [RectF] scratch.
     */
    val scratchBounds = RectF()

    var annotationViews: List<AnnotationView<Annotation>> = emptyList()
    /** The cached rotation of the view.   */
    var cachedRotation = Double.NaN
    /** The cached scaling of the view.   */
    var cachedWidthScale = Double.NaN
    var cachedHeightScale = Double.NaN

    /** Returns rotation in radians, or the cached rotation if one is set. */
    private fun getRotationRadians(annotation: Annotation): Double {
        // A cached value overrides the annotation's own rotation, which is given in degrees. NaN
        // means no cache is set.
        return if (cachedRotation.isNaN()) Math.toRadians(annotation.internal.rotation.toDouble()) else cachedRotation
    }

    /**
     * The handle inset is the offset from the content bounds to where handles are positioned. If the selection has no handles,
     * there's no need to inset them.
     */
    private val handleInset: Int
        get() = if (canShowHandles()) {
            (handleSpacing * 6.0f).toInt()
        } else {
            0
        }

    /**
     * Returns True if the handles can be shown, false otherwise.
     */
    fun canShowHandles(): Boolean {
        // Handles are shown only for a single selection that is either a free text annotation or a
        // stamp with a non-blank title.
        if (annotationViews.size == 1) {
            val annotation = annotationViews[0].annotation
            return when (annotation) {
                is StampAnnotation -> annotation.title != null && !annotation.title.isBlank()
                is FreeTextAnnotation -> true
                else -> false
            }
        }

        return false
    }

    /**
     * Returns the screen space position of the corners of the content of the specified [AnnotationView].
     *
     * @param annotationView The view for which to calculate the position.
     */
    fun getRotatedCorners(annotationView: AnnotationView<*>): List<PointF> {
        val annotation = annotationView.annotation
            ?: throw IllegalArgumentException("annotationView isn't bound to an annotation.")

        val centerX = selectionLayout.width / 2
        val centerY = selectionLayout.height / 2
        val rotation = getRotationRadians(annotation)
        val contentBounds = this.contentBounds

        // The half diagonal of the content grown by the spacing on each side gives the distance
        // from the center to every corner.
        val hypotenuse = Math.sqrt(Math.pow(contentBounds.width() / 2.0 + handleSpacing, 2.0) + Math.pow(contentBounds.height() / 2.0 + handleSpacing, 2.0))
        val angle = Math.atan2((contentBounds.height() / 2.0 + handleSpacing), (contentBounds.width() / 2.0 + handleSpacing))

        // Corner 1 sits at angle π plus the diagonal angle, which is the top left. Corner 2
        // mirrors it across the x axis, and the opposite corners are their negations.
        val x1 = (Math.cos(rotation - Math.PI + angle) * hypotenuse).toFloat()
        val y1 = (Math.sin(rotation - Math.PI + angle) * hypotenuse).toFloat()
        val x2 = (Math.cos(rotation - angle) * hypotenuse).toFloat()
        val y2 = (Math.sin(rotation - angle) * hypotenuse).toFloat()

        return listOf(
                // Corner 1 (top left)
                PointF(centerX + x1, centerY + y1),
                // Corner 2 (top right)
                PointF(centerX + x2, centerY + y2),
                // Corner 3 (bottom right)
                PointF(centerX - x1, centerY - y1),
                // Corner 4 (bottom left)
                PointF(centerX - x2, centerY - y2))
    }

    /**
     * Positions all scaling and rotation handles.
     *
     * @param scaleHandleCenters the map of handle centers (in view space).
     */
    fun positionScaleHandles(scaleHandleCenters: Map<AnnotationSelectionLayout.ScaleHandle, Point>) {
        if (!canShowHandles()) {
            return
        }

        val centerX = selectionLayout.measuredWidth / 2
        val centerY = selectionLayout.measuredHeight / 2
        val annotationView = annotationViews[0]
        // If the view is unbound, the handles keep their old positions.
        val annotation = annotationView.annotation ?: return
        val rotation = getRotationRadians(annotation)

        // Find the local coordinate system matching the content's rotation relative to parent.
        val alignmentHandleAngle = rotation - Math.PI / 2
        val contentBounds = this.contentBounds

        // Position rotation handle above the center of the height of the content.
        val alignmentHandleX = centerX + Math.cos(alignmentHandleAngle) * (handleInset + contentBounds.height() / 2.0f)
        val alignmentHandleY = centerY + Math.sin(alignmentHandleAngle) * (handleInset + contentBounds.height() / 2.0f)
        (scaleHandleCenters[AnnotationSelectionLayout.ScaleHandle.ROTATION])?.set(alignmentHandleX.toInt(), alignmentHandleY.toInt())

        // Position corner handles.
        val points = getRotatedCorners(annotationView)

        // Free text annotations use the rotated corners directly, other annotations use their axis-aligned extent.
        if (annotation is FreeTextAnnotation) {
            scaleHandleCenters[AnnotationSelectionLayout.ScaleHandle.TOP_LEFT]?.set(points[0].x.toInt(), points[0].y.toInt())
            scaleHandleCenters[AnnotationSelectionLayout.ScaleHandle.TOP_RIGHT]?.set(points[1].x.toInt(), points[1].y.toInt())
            scaleHandleCenters[AnnotationSelectionLayout.ScaleHandle.BOTTOM_LEFT]?.set(points[3].x.toInt(), points[3].y.toInt())
            scaleHandleCenters[AnnotationSelectionLayout.ScaleHandle.BOTTOM_RIGHT]?.set(points[2].x.toInt(), points[2].y.toInt())
        } else {
            var minX = points[0].x
            var minY = points[0].y
            var maxX = points[0].x
            var maxY = points[0].y
            for (point in points) {
                minX = Math.min(point.x, minX)
                minY = Math.min(point.y, minY)
                maxX = Math.max(point.x, maxX)
                maxY = Math.max(point.y, maxY)
            }

            scaleHandleCenters[AnnotationSelectionLayout.ScaleHandle.TOP_LEFT]?.set(minX.toInt(), minY.toInt())
            scaleHandleCenters[AnnotationSelectionLayout.ScaleHandle.TOP_RIGHT]?.set(maxX.toInt(), minY.toInt())
            scaleHandleCenters[AnnotationSelectionLayout.ScaleHandle.BOTTOM_LEFT]?.set(minX.toInt(), maxY.toInt())
            scaleHandleCenters[AnnotationSelectionLayout.ScaleHandle.BOTTOM_RIGHT]?.set(maxX.toInt(), maxY.toInt())
        }

        // Center top.
        val halfContentHeight = contentBounds.height() / 2.0f
        val halfContentWidth = contentBounds.width() / 2.0f
        val cosAlignment = Math.cos(alignmentHandleAngle)
        // The edge-center handles use the bare spacing, not the larger handle inset used for the
        // rotation handle, so they sit closer in than the rotation handle.
        val deltaX = (handleSpacing + halfContentHeight) * cosAlignment
        val sinAlignment = Math.sin(alignmentHandleAngle)
        val deltaY = (handleSpacing + halfContentHeight) * sinAlignment
        scaleHandleCenters[AnnotationSelectionLayout.ScaleHandle.TOP_CENTER]?.set(
                (centerX + deltaX).toInt(),
                (centerY + deltaY).toInt())

        // Center bottom.
        scaleHandleCenters[AnnotationSelectionLayout.ScaleHandle.BOTTOM_CENTER]?.set(
                (centerX - deltaX).toInt(),
                (centerY - deltaY).toInt())

        // Center left.
        val cosRotation = Math.cos(rotation)
        val deltaX2 = (handleSpacing + halfContentWidth) * cosRotation
        val sinRotation = Math.sin(rotation)
        val deltaY2 = (handleSpacing + halfContentWidth) * sinRotation
        scaleHandleCenters[AnnotationSelectionLayout.ScaleHandle.CENTER_LEFT]?.set(
                (centerX - deltaX2).toInt(),
                (centerY - deltaY2).toInt())

        // Center right.
        scaleHandleCenters[AnnotationSelectionLayout.ScaleHandle.CENTER_RIGHT]?.set(
                (centerX + deltaX2).toInt(),
                (centerY + deltaY2).toInt())
    }

    /**
     * Updates the content bounds of the currently selected annotation.
     */
    fun updateContentBounds() {
        // With several or no selected views the bounds are left unchanged.
        if (annotationViews.size == 1) {
            contentBounds.set(getViewBounds(annotationViews[0]))
        }
    }

    /**
     * Calculates the screen space size of the content of that view, returned as a rect starting at zero.
     *
     * @param annotationView The view for which to calculate the rect.
     */
    fun getViewBounds(annotationView: AnnotationView<*>): RectF {
        val annotation = annotationView.annotation
            ?: throw IllegalArgumentException("annotationView isn't bound to an annotation.")

        val contentBounds = getUnrotatedBounds(annotation)
        // Sorting makes width and height non-negative, since PDF boxes may be stored with top
        // above bottom.
        contentBounds.sort()

        val viewRect = selectionLayout.getChildRect(annotationView.view, tempRect)
        // sort is used here because following math computations use simple operator for left,right,top,bottom
        viewRect.sort()

        val unrotatedContentSize =
                Size(contentBounds.width(),
                        contentBounds.height())

        val innerViewSize =
                MathUtils.rotateSize(unrotatedContentSize, annotation.internal.rotation)
        // The smaller ratio keeps the rotated content inside the child view on both axes. Example:
        // a 200×100 view and 100×100 content give zoom 1.
        val zoomLevel = Math.min(
                viewRect.width() / innerViewSize.width,
                viewRect.height() / innerViewSize.height)

        // The result always starts at the origin and keeps the unrotated aspect ratio, scaled into
        // view pixels.
        contentBounds.set(0f, 0f, contentBounds.width() * zoomLevel, contentBounds.height() * zoomLevel)

        return contentBounds
    }

    /**
     * Get annotation bounding box which isn't rotated to the view and also zoom level is not applied to it.
     */
    fun getUnrotatedBounds(annotation: Annotation): RectF {
        // A content size from the annotation wins. The returned rect is the shared scratch, so
        // callers must use it before the next call.
        val boundingBox = annotation.internal.getContentSize(tempContentRect)
        if (boundingBox != null) {
            return boundingBox
        }

        val bounds: RectF = annotation.boundingBox
        bounds.sort()

        val width: Float
        val height: Float
        // Only quarter turns swap width and height; any other angle keeps the box as it is.
        if (annotation.internal.rotation == 90 || annotation.internal.rotation == 270) {
            width = bounds.height()
            height = bounds.width()
        } else {
            width = bounds.width()
            height = bounds.height()
        }

        return RectF(0f, 0f, width, height)
    }

    /**
     * Listener that is used to remove rotation from the annotation view once it has been rendered.
     */
    internal class AnnotationRenderCallback(
            private val view: RenderableAnnotationView,
            private val annotationView: AnnotationView<*>) : RenderableAnnotationView.OnRenderedListener {

        /**
         * Rotation stays applied until the first render, then is reset once and the listener is
         * detached so it does not run again.
         */
        override fun onRendered() {
            // remove rotation from annotation view
            (annotationView as RenderableAnnotationView).setRotation(0f)
            // disable refresh of the bounding box after rendering.
            view.setRefreshBoundingBoxAfterRendering(false)
            // remove the callback.
            view.setOnRenderedListener(null)
        }
    }
}
