/*
 * Freehand ink stroke that keeps its strokes as lists of points plus a single Path used for
 * drawing. Points arrive either live through addPoint, which extends the path with quadratic
 * segments, or in bulk from an InkAnnotation or the eraser, which both rebuild the whole path as
 * cubic splines through buildSplinePath and SplineSolver. The dirty flag marks local edits, and
 * while it is set applyAnnotation ignores incoming annotations. getTransformedLines scales and
 * maps the points with a caller matrix, in the reverse order of the mapping in applyInkLines.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.InkAnnotation;

import java.util.ArrayList;
import java.util.List;

public final class InkShape extends BaseShape {

    /**
     * Each inner list is one stroke; a one-point stroke is drawn as a dot, and longer strokes are
     * drawn only through currentPath.
     */
    @NonNull private final List<List<PointF>> lines = new ArrayList<>();
    /**
     * Scratch objects for drawInk, so that scaled drawing creates no new path or matrix on each
     * frame.
     */
    private final Path transformedPath = new Path();
    private final Matrix scaleMatrix = new Matrix();
    private final Matrix tmpMatrix = new Matrix();
    /**
     * The stroke receiving live points; the constructor also puts it into lines, and it stays
     * there until buildSplinePath replaces the contents of lines.
     */
    @NonNull private List<PointF> currentPoints = new ArrayList<>(500);
    /**
     * Holds every stroke in one path, in the same coordinates as the stored points.
     */
    private Path currentPath = new Path();
    /**
     * Set by addPoint and buildSplinePath; while it is true, applyAnnotation returns false without
     * reading the annotation.
     */
    public boolean dirty;
    /**
     * Hash of the last applied annotation lines; it starts at 0, so the first annotation whose
     * hash is nonzero gets past the hash check.
     */
    private int linesHash;

    public InkShape() {
        // Defaults: color 0, border width 1, full opacity.
        this(0, 1, 1f);
    }

    public InkShape(int color, float borderWidth, @FloatRange(from = 0.0, to = 1.0) float alpha) {
        super(color, borderWidth, alpha);
        lines.add(currentPoints);
    }

    @Override
    public final void addPoint(@NonNull final PointF newPoint, @NonNull final Matrix matrix, final float documentToImageScale) {
        dirty = true;
        // The first point starts a subpath; each later point adds a quadratic curve that uses the
        // previous point as control point and ends at the midpoint. Example: last (0,0), new
        // (10,4) ends the curve at (5,2), and the new point becomes the control point for the next
        // segment.
        if (currentPoints.isEmpty()) {
            currentPath.moveTo(newPoint.x, newPoint.y);
        } else {
            final PointF lastPoint = currentPoints.get(currentPoints.size() - 1);
            currentPath.quadTo(lastPoint.x, lastPoint.y,
                    (newPoint.x + lastPoint.x) / 2, (newPoint.y + lastPoint.y) / 2);
        }
        currentPoints.add(newPoint);
    }

    @Override
    public final void draw(@NonNull Canvas canvas, @NonNull Paint strokePaint, @Nullable Paint fillPaint, @NonNull Matrix inverseImageToViewMatrix, final float documentToImageScale) {
        // Width is set for scale 1 while the points are multiplied by documentToImageScale;
        // drawPreview does the reverse, dividing the width and drawing the points as stored.
        setupPaint(strokePaint, inverseImageToViewMatrix, 1f);
        drawInk(canvas, strokePaint, documentToImageScale);
    }

    @Override
    public final void drawPreview(@NonNull Canvas canvas, @NonNull Paint strokePaint, @Nullable Paint fillPaint, @NonNull Matrix inverseImageToViewMatrix, final float documentToImageScale) {
        setupPaint(strokePaint, inverseImageToViewMatrix, documentToImageScale);
        drawInk(canvas, strokePaint, 1f);
    }

    /**
     * Sets up round joins and caps without a dash pattern.
     */
    @Override
    protected final void setupPaint(@NonNull Paint paint, @NonNull Matrix inverseImageToViewMatrix, float documentToImageScale) {
        super.setupPaint(paint, inverseImageToViewMatrix, documentToImageScale);
        paint.setStyle(Paint.Style.STROKE);
        // Round caps make the drawPoint calls in drawInk come out as round dots.
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setPathEffect(null);
    }

    private void drawInk(@NonNull Canvas canvas, @NonNull Paint strokePaint, float scale) {
        for (final List<PointF> currentLine : lines) {
            // Paths skip strokes with fewer than two points, so a one-point stroke is drawn here
            // as a dot, scaled like the path.
            if (currentLine.size() == 1) {
                final PointF pt = currentLine.get(0);
                canvas.drawPoint(pt.x * scale, pt.y * scale, strokePaint);
            }
        }
        if (!currentPath.isEmpty()) {
            // We don't want to modify the stored path.
            if (scale == 1f) {
                canvas.drawPath(currentPath, strokePaint);
            } else {
                // A scale other than 1 draws a transformed copy so that currentPath keeps its
                // stored coordinates.
                scaleMatrix.setScale(scale, scale);
                // reuse transformedPath to save mem allocations.
                RectUtils.transformPath(currentPath, transformedPath, scaleMatrix);
                canvas.drawPath(transformedPath, strokePaint);
            }
        }
    }

    @Override
    public final boolean applyAnnotation(@NonNull Annotation annotation, @NonNull Matrix matrix, float documentToImageScale, boolean resetOnChange) {
        // If true, we have received our own changes, so do NOT perform an update.
        if (dirty) {
            return false;
        }
        if (annotation instanceof InkAnnotation) {
            boolean changed;
            final boolean colorChanged = color != annotation.getColor();
            final float lineWidth = ((InkAnnotation) annotation).getLineWidth();
            final boolean borderChanged = borderWidth != lineWidth;
            final boolean alphaChanged = alpha != annotation.getAlpha();
            changed = colorChanged || borderChanged || alphaChanged;

            if (colorChanged) {
                color = annotation.getColor();
            }
            if (borderChanged) {
                borderWidth = lineWidth;
            }
            if (alphaChanged) {
                alpha = annotation.getAlpha();
            }

            final InkAnnotation inkAnnotation = (InkAnnotation) annotation;
            // Must run before dirty is cleared below, because a rebuild inside sets dirty again;
            // clearing it afterwards lets the next annotation update through.
            changed |= applyInkLines(inkAnnotation, matrix, documentToImageScale);
            // Finally unset that the shape has changed.
            dirty = false;
            return changed;
        }
        // Any other annotation type throws instead of being ignored.
        throw new IllegalStateException("setAnnotation is implemented only for InkAnnotations.");
    }

    /**
     * Overwrite the shape lines with the points stored in the provided ink annotation.
     * Returns 'changed', if the lines are different from the previous values.
     */
    private boolean applyInkLines(@NonNull InkAnnotation inkAnnotation, @NonNull Matrix matrix, float documentToImageScale) {
        // The lines are copied before hashing, and equal hashes are then taken as unchanged lines
        // without comparing the points.
        final List<List<PointF>> inkLines = ListUtils.copyLines(inkAnnotation.getLines());
        final int inkLineHash = inkLines.hashCode();

        if (linesHash == inkLineHash) {
            // No lines changed.
            return false;
        }

        linesHash = inkLineHash;
        // Convert to view coordinates.
        final Matrix scaledMatrix = new Matrix(matrix);
        // The matrix maps document points first, then the result is divided by the scale; with a
        // scale of 2, a point mapped to (100, 50) is stored as (50, 25).
        float inverseScale = 1f / documentToImageScale;
        scaledMatrix.postScale(inverseScale, inverseScale);

        final List<List<PointF>> pdfLines = new ArrayList<>(inkLines.size());
        for (final List<PointF> inkLine : inkLines) {
            final List<PointF> transformedLine = new ArrayList<>(inkLine.size());
            for (final PointF point : inkLine) {
                final PointF viewPoint = new PointF();
                MatrixUtils.mapPoint(point, viewPoint, scaledMatrix);
                transformedLine.add(viewPoint);
            }
            pdfLines.add(transformedLine);
        }

        boolean changed = false;
        // Equal lists, with the same points in the same order, leave the path and the state as
        // they are; otherwise the path is rebuilt and the shape becomes FINISHED.
        if (!lines.equals(pdfLines)) {
            changed = true;
            buildSplinePath(pdfLines);
            state = ShapeState.FINISHED;
        }
        return changed;
    }

    @Override
    public final boolean eraseAt(float x, float y, float eraserSize) {
        // See if we erased any part of this shape.
        final PointF erasePoint = new PointF(x, y);
        // The stroke's half width is added to the eraser size, so a thick line is hit sooner.
        final List<List<PointF>> newLines = splitByEraser(lines, borderWidth, eraserSize, erasePoint);
        // Strokes with no hit are reused as they are in newLines, so the lists compare equal when
        // nothing was erased.
        if (!lines.equals(newLines)) {
            buildSplinePath(newLines);
            return true;
        }
        return false;
    }

    /**
     * Split the shape into one or more lines, looking for points located in the eraser radius around the erase point.
     */
    @NonNull
    private static List<List<PointF>> splitByEraser(@NonNull List<List<PointF>> lines, float lineWidth, float eraserSize, @NonNull final PointF... erasePoints) {
        // Compare squared distances to avoid Math.sqrt.
        final float eraserDiameter = lineWidth / 2 + eraserSize;
        // Example: lineWidth 4 and eraserSize 10 give 12, so points closer than a squared distance
        // of 144 are erased.
        final float eraserDiameterSq = (float) Math.pow(eraserDiameter, 2);
        final List<List<PointF>> newLines = new ArrayList<>(lines.size());

        final List<Integer> collisionSet = new ArrayList<>();
        for (final List<PointF> lineList : lines) {
            collisionSet.clear();
            // Collect the indices of all colliding points.
            for (int j = 0; j < lineList.size(); j++) {
                final PointF point = lineList.get(j);
                for (int i = 0; i < erasePoints.length; i++) {
                    final PointF test = erasePoints[i];
                    // Squared distance test.
                    final float x = point.x - test.x;
                    final float y = point.y - test.y;
                    final float d = x * x + y * y;
                    // Strictly less: a point exactly on the boundary survives.
                    if (d < eraserDiameterSq) {
                        collisionSet.add(j);
                        // Stops at the first hitting erase point, so each index is recorded once
                        // and the indices stay ascending.
                        break;
                    }
                }
            }

            // Copy points before, between and after collisions into new shapes.
            if (!collisionSet.isEmpty()) {
                // offsetIndex marks where the last collision ended.
                int offsetIndex = 0;
                // Example: 5 points with hits at 1 and 2: index 1 copies [0] and sets offset 2;
                // index 2 copies nothing and sets offset 3; the remainder [3, 4] becomes a second
                // stroke.
                for (final Integer splitPoint : collisionSet) {
                    final int pointsInCurrentLine = splitPoint - offsetIndex;
                    if (pointsInCurrentLine > 0) {
                        newLines.add(copyRange(lineList, offsetIndex, pointsInCurrentLine));
                    }
                    // After a collision, new line starts. Otherwise, collision points can roll over into the next line.
                    offsetIndex = splitPoint + 1;
                }

                // If there's any remaining non-colliding points, add them into a new line.
                if (offsetIndex < lineList.size()) {
                    final int pointsInCurrentLine = lineList.size() - offsetIndex;
                    if (pointsInCurrentLine > 0) {
                        newLines.add(copyRange(lineList, offsetIndex, pointsInCurrentLine));
                    }
                }
            } else {
                // No collision, just duplicate line to keep counts consistent.
                newLines.add(lineList);
            }
        }
        return newLines;
    }

    @NonNull
    private static List<PointF> copyRange(@NonNull List<PointF> list, int offset, int length) {
        final List<PointF> newLine = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            newLine.add(list.get(offset + i));
        }
        return newLine;
    }

    private void buildSplinePath(@NonNull List<List<PointF>> newLines) {
        // lines ends up holding exactly the strokes in newLines, and the rebuild counts as a local
        // edit through dirty.
        lines.clear();
        dirty = true;
        currentPath.reset();
        lines.addAll(newLines);
        for (final List<PointF> currentLine : newLines) {
            // Strokes with fewer than two points get no path segment but stay in lines, where
            // drawInk draws single points as dots.
            if (currentLine.size() < 2) {
                continue;
            }
            if (currentLine.size() < 2) {
                throw new IllegalArgumentException("Error building spline for ink annotation. At least two knot points required.");
            }
            final int n = currentLine.size() - 1;
            final PointF firstPoint = currentLine.get(0);
            currentPath.moveTo(firstPoint.x, firstPoint.y);
            // Two points give a straight cubic with controls at one and two thirds; (0,0) to (3,6)
            // gives controls (1,2) and (2,4).
            if (n == 1) {
                // In case of 2 points i.e. a single line.
                final float cp2x = (2 * currentLine.get(0).x + currentLine.get(1).x) / 3;
                final float cp2y = (2 * currentLine.get(0).y + currentLine.get(1).y) / 3;
                final float cp3x = 2 * cp2x - currentLine.get(0).x;
                final float cp3y = 2 * cp2y - currentLine.get(0).y;
                final PointF secondPoint = currentLine.get(1);
                currentPath.cubicTo(cp2x, cp2y, cp3x, cp3y, secondPoint.x, secondPoint.y);
            } else {
                // Solve the tridiagonal system for the first control point of each segment.
                // We do this separately for x and y coordinates.
                // nM1 = n - 1
                final int nM1 = n - 1;
                // helperArray is the right-hand side and coefficients the solver's scratch space;
                // both are reused for y, which is safe because every index from 0 to nM1 is
                // written again.
                final double[] helperArray = new double[n];
                final double[] coefficients = new double[n];
                for (int i = 1; i < nM1; i++) {
                    // Right hand side of the equations.
                    helperArray[i] = 4 * currentLine.get(i).x + 2 * currentLine.get(i + 1).x;
                }
                // The first and last rows differ from the middle ones (4·p[i] + 2·p[i+1]),
                // matching the diagonals 2 and 3.5 that SplineSolver uses at the ends.
                helperArray[0] = currentLine.get(0).x + 2 * currentLine.get(1).x;
                helperArray[nM1] = (8 * currentLine.get(nM1).x + currentLine.get(n).x) / 2;
                final double[] cp2x = SplineSolver.solveTridiagonal(helperArray, coefficients);
                for (int i = 1; i < nM1; i++) {
                    helperArray[i] = 4 * currentLine.get(i).y + 2 * currentLine.get(i + 1).y;
                }
                helperArray[0] = currentLine.get(0).y + 2 * currentLine.get(1).y;
                helperArray[nM1] = (8 * currentLine.get(nM1).y + currentLine.get(n).y) / 2;
                final double[] cp2y = SplineSolver.solveTridiagonal(helperArray, coefficients);
                for (int i = 0; i < n; i++) {
                    // Now we need Bezier control points.
                    final float cp2xResult = (float) cp2x[i];
                    final float cp2yResult = (float) cp2y[i];
                    final float cp3xResult;
                    final float cp3yResult;
                    // The second control point mirrors the next segment's first control point
                    // around the shared knot, which keeps the tangent continuous there.
                    if (i < nM1) {
                        cp3xResult = (float) (2 * currentLine.get(i + 1).x - cp2x[i + 1]);
                        cp3yResult = (float) (2 * currentLine.get(i + 1).y - cp2y[i + 1]);
                    } else {
                        // The last segment has no next control point, so it uses the midpoint
                        // between the final knot and its own first control point.
                        cp3xResult = (float) (currentLine.get(n).x + cp2x[nM1]) / 2;
                        cp3yResult = (float) (currentLine.get(n).y + cp2y[nM1]) / 2;
                    }
                    final PointF secondPoint = currentLine.get(i + 1);
                    currentPath.cubicTo(cp2xResult, cp2yResult, cp3xResult, cp3yResult, secondPoint.x, secondPoint.y);

                }
            }
        }
    }

    /**
     * Return all the ink shape lines with their properties transformed with the given matrix and scale.
     */
    @NonNull
    public final List<List<PointF>> getTransformedLines(@NonNull Matrix matrix, float documentToImageScale) {
        // Reverses the view mapping: points are multiplied by documentToImageScale first and only
        // then mapped through matrix, each into a new PointF.
        final List<List<PointF>> resultInkLines = new ArrayList<>(lines.size());
        for (final List<PointF> inkLine : lines) {
            final List<PointF> pointInkList = new ArrayList<>();
            for (final PointF point : inkLine) {
                // points from shape are in view coordinates, so we need to convert them
                pointInkList.add(new PointF(point.x * documentToImageScale, point.y * documentToImageScale));
            }
            MatrixUtils.mapPointsInPlace(pointInkList, matrix);
            resultInkLines.add(pointInkList);
        }
        return resultInkLines;
    }
}
