/*
 * Static, stateless float and geometry helpers. They cover tolerance comparison, clamping,
 * rotating sizes and rect corners about a center, the union of rects whose top is greater than
 * bottom, ray-casting point-in-polygon, distance to a rect's edges, and intersection of infinite
 * lines. rotateSize forwards an int angle to getRotatedBounds.
 */
package com.pspdfkit.framework;

import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.List;

public final class MathUtils {

    public static boolean almostEqual(float f1, float f2) {
        // The tolerance is an absolute 1e-8. For magnitudes around 0.125 and above, adjacent
        // floats are farther apart than that, so the test is then exact equality.
        return Math.abs(f1 - f2) < 0.00000001f;
    }

    public static List<PointF> getRotatedCorners(Size size, float angle) {
        List<PointF> corners = new ArrayList<>();

        double angleRad = Math.toRadians(angle);
        // Uses the half-diagonal and its angle from the x axis. For a 4 x 2 size these are √5 ≈
        // 2.236 and atan2(1, 2) ≈ 0.4636 rad.
        double diagonal = Math.sqrt(Math.pow(size.width / 2d, 2) + Math.pow(size.height / 2d, 2));
        double diagonalAngle = Math.atan2(size.height / 2d, size.width / 2d);

        // The corners are centered on the origin. For 4 x 2 at angle 0, the four points added
        // below are (-2,-1), (2,-1), (2,1) and (-2,1). The last two are the first two reflected
        // through the origin.
        float topRightX = (float) (Math.cos(angleRad + diagonalAngle - Math.PI) * diagonal);
        float topRightY = (float) (Math.sin(angleRad + diagonalAngle - Math.PI) * diagonal);

        float topLeftX = (float) (Math.cos(angleRad - diagonalAngle) * diagonal);
        float topLeftY = (float) (Math.sin(angleRad - diagonalAngle) * diagonal);

        corners.add(new PointF(topRightX, topRightY));
        corners.add(new PointF(topLeftX, topLeftY));
        corners.add(new PointF(-topRightX, -topRightY));
        corners.add(new PointF(-topLeftX, -topLeftY));

        return corners;
    }

    public static int clamp(final int value, final int min, final int max) {
        // If min exceeds max, min wins. For example, clamp(5, 10, 3) gives min(5,3) = 3 and then
        // max(10,3) = 10.
        return Math.max(min, Math.min(value, max));
    }

    public static float clamp(final float value, final float min, final float max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Both ends are inclusive, so the accepted range is [0, range]. A negative range accepts
     * nothing.
     */
    public static boolean isInRange(float value, float range) {
        return value >= 0 && value <= range;
    }

    /**
     * Finds a rect with minimum bounds that is fitting all the given rects.
     *
     * @param rects A list of rects that will contained inside the resulting rect
     * @return A rect containing all the rects in the list given.
     */
    @NonNull
    public static RectF union(List<RectF> rects) {
        // The first rect is copied, so the input list is never modified.
        if (rects.isEmpty()) {
            throw new IllegalArgumentException("List of rects may not be empty.");
        }

        RectF unionRect = new RectF(rects.get(0));

        for (int i = 1; i < rects.size(); i++) {
            RectF newRect = rects.get(i);

            // Skips later rects that have zero width or height, or whose top is not above their
            // bottom. The first rect is not tested here. If it fails the same test, the next valid
            // rect replaces it at the following branch.
            if (newRect.left >= newRect.right || newRect.bottom >= newRect.top) {
                continue;
            }

            // we ensure the repesentation of our union box is valid; if not, we just pick the new box we're adding.
            if (unionRect.left >= unionRect.right || unionRect.bottom >= unionRect.top) {
                unionRect.left = newRect.left;
                unionRect.top = newRect.top;
                unionRect.right = newRect.right;
                unionRect.bottom = newRect.bottom;
            } else {
                if (unionRect.left > newRect.left) {
                    unionRect.left = newRect.left;
                }
                // The union's top only grows and its bottom only shrinks. For example, (left 0,
                // top 10, right 5, bottom 0) joined with (3, 12, 8, 2) gives (0, 12, 8, 0).
                if (unionRect.top < newRect.top) {
                    unionRect.top = newRect.top;
                }
                if (unionRect.right < newRect.right) {
                    unionRect.right = newRect.right;
                }
                if (unionRect.bottom > newRect.bottom) {
                    unionRect.bottom = newRect.bottom;
                }
            }
        }

        return unionRect;
    }

    public static int nextPowerOfTwo(int n) {
        // For n = 5 the highest bit is 4, which differs from n, so the result is 8. For n = 8 the
        // result is 8, and for n = 0 it is 0.
        final int high = Integer.highestOneBit(n);
        return high != n ? high * 2 : n;
    }

    public static Size getRotatedBounds(Size size, float angle) {
        double bitmapRotationRad = Math.toRadians(angle);
        // Gives the axis-aligned bounds of the rotated rect. A 4 x 2 size at 90° gives 2 x 4, and
        // at 45° gives about 4.24 x 4.24.
        float rotatedWidth = (float) (Math.abs(size.width * Math.cos(bitmapRotationRad)) + Math.abs(size.height * Math.sin(bitmapRotationRad)));
        float rotatedHeight = (float) (Math.abs(size.width * Math.sin(bitmapRotationRad)) + Math.abs(size.height * Math.cos(bitmapRotationRad)));
        return new Size(rotatedWidth, rotatedHeight);
    }

    public static boolean isPointInPolygon(PointF testPoint, List<PointF> polygonPoints) {
        boolean upscaleResult = false;

        // The bounding box of the points gives a fast reject before ray casting. It needs a
        // non-empty list, because get(0) runs first.
        double minX = polygonPoints.get(0).x;
        double maxX = polygonPoints.get(0).x;
        double minY = polygonPoints.get(0).y;
        double maxY = polygonPoints.get(0).y;

        for (int n = 1; n < polygonPoints.size(); n++) {
            PointF q = polygonPoints.get(n);
            minX = Math.min(q.x, minX);
            maxX = Math.max(q.x, maxX);
            minY = Math.min(q.y, minY);
            maxY = Math.max(q.y, maxY);
        }

        if (testPoint.x < minX || testPoint.x > maxX || testPoint.y < minY || testPoint.y > maxY) {
            return false;
        }

        // Ray casting: toggle the result for every polygon edge crossed by a horizontal ray.
        for (int i = 0, j = polygonPoints.size() - 1; i < polygonPoints.size(); j = i++) {
            PointF currentPoint = polygonPoints.get(i);
            PointF previousPoint = polygonPoints.get(j);
            // An edge counts when its ends lie on opposite sides of the test point's y and the
            // edge's x at that y lies right of the point. An odd count means inside. The division
            // is never by zero, because the straddling test guarantees the two y values differ.
            if ((currentPoint.y > testPoint.y) != (previousPoint.y > testPoint.y) && (testPoint.x < (previousPoint.x - currentPoint.x) * (testPoint.y - currentPoint.y)
                    / (previousPoint.y - currentPoint.y) + currentPoint.x)) {
                upscaleResult = !upscaleResult;
            }
        }
        return upscaleResult;
    }

    public static float distanceToRectEdge(PointF p, RectF rect) {
        // Distances to the nearest vertical and nearest horizontal edge. For rect (0,0,10,10), the
        // point (13,14) gives 3 and 4 and falls in the diagonal branch, returning 5. The point
        // (13,5) returns 3.
        float horizontalDistance = Math.min(Math.abs(p.x - rect.left), Math.abs(p.x - rect.right));
        float verticalDistance = Math.min(Math.abs(p.y - rect.top), Math.abs(p.y - rect.bottom));

        if (rect.contains(p.x, p.y)) {
            // Internal hit.
            return Math.min(horizontalDistance, verticalDistance);
        } else if (p.x > rect.right || p.x < rect.left) {
            if (p.y > rect.top && p.y < rect.bottom) {
                // Horizontally outside, distance is the horizontal distance.
                return horizontalDistance;
            } else {
                // Diagonal distance.
                return (float) Math.sqrt(horizontalDistance * horizontalDistance + verticalDistance * verticalDistance);
            }
        } else {
            // Vertically outside, distance is the vertical distance.
            return verticalDistance;
        }
    }

    /**
     * Returns the intersection point for the lines P1-P2 and P3-P4.
     * The returned point lies on the extension of these lines and might not be inside the line segments.
     */
    @NonNull
    public static PointF lineIntersection(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        PointF intersection = new PointF();

        // This determinant is zero for parallel or coincident lines. Float division then yields an
        // infinite or NaN coordinate rather than an exception.
        float tmp = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);

        float a = x1 * y2 - y1 * x2;
        float b = x3 * y4 - y3 * x4;

        intersection.x = (a * (x3 - x4) - b * (x1 - x2)) / tmp;
        intersection.y = (a * (y3 - y4) - b * (y1 - y2)) / tmp;

        return intersection;
    }

    // Takes the angle as an int, as the Kotlin caller holds it.
    public static Size rotateSize(Size size, int angle) { return getRotatedBounds(size, angle); }
}
