/*
 * Models a PDF highlight as a list of HighlightedLine quadrilaterals, one per highlighted text
 * line, held in stored coordinates and written as "quad_points". One setSelectionPoints overload
 * takes screen points four to a line and converts each through PdfAnnotation's screen-to-stored
 * helpers; the other copies RectF corners without conversion. getSelectionPoints reverses the
 * first path and turns every stored line into four screen points for a given page height. The tap
 * area written as "rect", the hex colour and the Android colour int are kept alongside, and the
 * hex colour defaults to yellow when unset.
 */
package com.prirero.android.models.pdf;

import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HighlightAnnotation extends PdfAnnotation {
    private static final long serialVersionUID = 4505183783002172172L;
    private static final String YELLOW_COLOR = "#FCED8C";
    /**
     * Number of corners per line, used for list capacities, the divisibility check and the loop
     * step.
     */
    private static int POINTS_IN_LINE = 4;
    private String highlightColorPersistent;
    private List<RectF> selectionRects;
    private String highlightedText;
    private ArrayList<HighlightedLine> highlightedLinesPersistent;
    private SelectableOnClickArea selectableOnClickArea;
    // default colour, same as YELLOW_COLOR
    private int androidHighlightColor = 0xfffced8c;
    public static PointF[] NO_POINTFS = new PointF[]{};

    @JsonProperty(value = "androidColour")
    public int getAndroidHighlightColor() {
        return androidHighlightColor;
    }

    @NonNull
    @Override
    protected AnnotationType getAnnotationType() {
        return AnnotationType.HIGHLIGHT;
    }

    @JsonProperty(value = "color")
    public String getHighlightColorPersistent() {
        // Returns YELLOW_COLOR while the field is null, without storing it.
        return (highlightColorPersistent == null) ? YELLOW_COLOR : highlightColorPersistent;
    }

    @JsonProperty(value = "quad_points")
    public ArrayList<HighlightedLine> getHighlightedLinesPersistent() {
        return highlightedLinesPersistent;
    }

    @JsonProperty()
    public String getHighlightedText() {
        return highlightedText;
    }

    @JsonProperty(value = "rect")
    public SelectableOnClickArea getSelectableOnClickArea() {
        return selectableOnClickArea;
    }

    @NonNull
    @JsonIgnore
    public PointF[] getSelectionPoints(float pageHeight) {
        // With no lines set, a shared empty array is returned instead of null, so callers can loop
        // without a check.
        if (highlightedLinesPersistent == null) return NO_POINTFS;

        final ArrayList<PointF> selectionPoints = new ArrayList<>(highlightedLinesPersistent.size() * POINTS_IN_LINE);
        for (HighlightedLine line : highlightedLinesPersistent) {
            // Each line yields its four corners in the order they were given to its constructor.
            selectionPoints.addAll(line.toScreenPointFs());
        }

        final PointF[] selectionPointsArray = new PointF[selectionPoints.size()];

        for (int i = 0; i < selectionPoints.size(); i++) {
            PointF point = selectionPoints.get(i);
            // Example with pageHeight 800: stored (10, 20) becomes screen (20, 760), doubling x
            // and flipping the doubled y.
            selectionPointsArray[i] = new PointF(fromDbXtoScreenX(point.x), fromDbYtoScreenY(point.y, pageHeight));
        }
        return selectionPointsArray;
    }

    public List<RectF> getSelectionRects() {
        return selectionRects;
    }

    public void setAndroidHighlightColor(int androidHighlightColor) {
        this.androidHighlightColor = androidHighlightColor;
    }

    public void setHighlightColorPersistent(String highlightColorPersistent) {
        this.highlightColorPersistent = highlightColorPersistent;
    }

    public void setHighlightedLinesPersistent(ArrayList<HighlightedLine> highlightedLinesPersistent) {
        this.highlightedLinesPersistent = highlightedLinesPersistent;
    }

    public void setHighlightedText(String highlightedText) {
        this.highlightedText = highlightedText;
    }

    @JsonIgnore
    public void setSelectableOnClickArea(@NonNull RectF area) {
        // RectF bottom becomes lowerLeftY and top becomes upperRightY; the values are copied
        // without coordinate conversion.
        SelectableOnClickArea coordinates = new SelectableOnClickArea();
        coordinates.setLowerLeftX(area.left);
        coordinates.setLowerLeftY(area.bottom);
        coordinates.setUpperRightX(area.right);
        coordinates.setUpperRightY(area.top);
        this.selectableOnClickArea = coordinates;
    }

    /**
     * Jackson uses this for "rect" on read, so stored JSON bypasses the RectF mapping above.
     */
    @JsonProperty(value = "rect")
    private void setSelectableOnClickAreaPersistent(SelectableOnClickArea area) {
        this.selectableOnClickArea = area;
    }

    /**
     * Convert pdf highlight data from PointF list to HighlightedLine list
     */
    public void setSelectionPoints(ArrayList<PointF> selectionPoints, float screenPageHeight) {
        final ArrayList<PointF> billboardPoints = new ArrayList<>(selectionPoints.size());
        int numberOfPoints = selectionPoints.size();

        // Rejects counts not divisible by 4 before converting anything: 8 points make two lines, 6
        // throw.
        if ((numberOfPoints % POINTS_IN_LINE) != 0) {
            throw new IllegalArgumentException("Every line should has 4 point, but got : " + numberOfPoints);
        }

        for (PointF p : selectionPoints) {
            // Example with screenPageHeight 800: screen (20, 760) is stored as (10, 20), the
            // inverse of getSelectionPoints.
            billboardPoints.add(new PointF(fromScreenXtoDbX(p.x), fromScreenYtoDbY(p.y, screenPageHeight)));
        }

        final ArrayList<HighlightedLine> highlightedLines = new ArrayList<>(selectionPoints.size() / POINTS_IN_LINE);

        // Steps four at a time; the divisibility check above keeps i + 3 in range.
        for (int i = 0; i < billboardPoints.size(); i = i + POINTS_IN_LINE) {
            PointF p1 = billboardPoints.get(i);
            PointF p2 = billboardPoints.get(i + 1);
            PointF p3 = billboardPoints.get(i + 2);
            PointF p4 = billboardPoints.get(i + 3);

            HighlightedLine line = new HighlightedLine(p1, p2, p3, p4);
            highlightedLines.add(line);
        }

        // Replaces any previous lines rather than appending.
        this.highlightedLinesPersistent = highlightedLines;
    }

    public void setSelectionRects(List<RectF> selectionRects) {
        this.selectionRects = selectionRects;
    }

    /**
     * Convert Android highlight data from Rect list to HighlightedLine list
     */
    public void setSelectionPoints(List<RectF> selectionRectF) {
        final ArrayList<HighlightedLine> highlightedLines = new ArrayList<>();
        for (final RectF rectF : selectionRectF) {
            // Corners are (left, bottom), (right, bottom), (right, top), (left, top) as p1 to p4;
            // an empty input leaves an empty, non-null line list.
            highlightedLines.add(new HighlightedLine(
                    new PointF(rectF.left, rectF.bottom),
                    new PointF(rectF.right, rectF.bottom),
                    new PointF(rectF.right, rectF.top),
                    new PointF(rectF.left, rectF.top)
            ));
        }
        this.highlightedLinesPersistent = highlightedLines;
    }

    static class SelectableOnClickArea {
        private float lowerLeftX;
        private float lowerLeftY;
        private float upperRightX;
        private float upperRightY;

        @JsonProperty
        float getLowerLeftX() {
            return lowerLeftX;
        }

        @JsonProperty
        float getLowerLeftY() {
            return lowerLeftY;
        }

        @JsonProperty
        float getUpperRightX() {
            return upperRightX;
        }

        @JsonProperty
        float getUpperRightY() {
            return upperRightY;
        }

        void setLowerLeftX(float lowerLeftX) {
            this.lowerLeftX = lowerLeftX;
        }

        void setLowerLeftY(float lowerLeftY) {
            this.lowerLeftY = lowerLeftY;
        }

        void setUpperRightX(float upperRightX) {
            this.upperRightX = upperRightX;
        }

        void setUpperRightY(float upperRightY) {
            this.upperRightY = upperRightY;
        }

    }

    /**
     * Stores one line's four corners as public fields that Jackson maps directly, and the
     * no-argument constructor lets Jackson create it.
     */
    public static class HighlightedLine {
        public float x4;
        public float y4;
        public float x3;
        public float y3;
        public float x1;
        public float y1;
        public float x2;
        public float y2;

        public HighlightedLine() {
        }

        public List<PointF> toScreenPointFs() {
            return Arrays.asList(new PointF(x4, y4), new PointF(x3, y3), new PointF(x1, y1), new PointF(x2, y2));
        }

        /**
         * p1 to p4 go into fields x4/y4, x3/y3, x1/y1 and x2/y2 in that order, and toScreenPointFs
         * reads them back in the same order, so a round trip keeps the input order.
         */
        public HighlightedLine(PointF p1, PointF p2, PointF p3, PointF p4) {
            this.x4 = p1.x;
            this.y4 = p1.y;
            this.x3 = p2.x;
            this.y3 = p2.y;
            this.x1 = p3.x;
            this.y1 = p3.y;
            this.x2 = p4.x;
            this.y2 = p4.y;
        }
    }
}
