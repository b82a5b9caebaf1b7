// Stand-in for the PDF SDK's FreeTextAnnotation, which is not served: only the members the tree calls.
package com.pspdfkit.annotations;

import java.util.List;
import java.util.ArrayList;
import com.pspdfkit.utils.EdgeInsets;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.framework.DocumentInfoTable;
import com.pspdfkit.framework.jni.NativeAnnotation;

/** Text drawn directly on the page. */
public class FreeTextAnnotation extends Annotation {
    static final int KEY_FONT_NAME = 1001;
    static final int KEY_TEXT_SIZE = 1002;
    static final int KEY_INTENT = 1005;

    /** What the free text is for: a plain text box, a callout or a typewriter line. */
    public enum FreeTextAnnotationIntent {
        FREE_TEXT,
        /**
         * Only two intents are declared here, unlike the SDK's enum, which also has
         * FREE_TEXT_TYPE_WRITER; getIntent in this stub can therefore return only FREE_TEXT or
         * FREE_TEXT_CALLOUT.
         */
        FREE_TEXT_CALLOUT
    }

    public FreeTextAnnotation(int pageIndex, @NonNull RectF rect, @Nullable String contents) {
        super(pageIndex);
        setBoundingBox(rect);
        setContents(contents);
    }

    public FreeTextAnnotation(@NonNull DocumentInfoTable propertyList, @Nullable NativeAnnotation nativeAnnotation) {
        super(propertyList, nativeAnnotation);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.FREETEXT;
    }

    @NonNull
    @Override
    Annotation createEmptyCopy() {
        return new FreeTextAnnotation(getPageIndex(), getBoundingBox(), null);
    }

    @NonNull
    public FreeTextAnnotationIntent getIntent() {
        FreeTextAnnotationIntent value = properties.getValue(KEY_INTENT, FreeTextAnnotationIntent.class);
        return value == null ? FreeTextAnnotationIntent.FREE_TEXT : value;
    }

    public void setIntent(@NonNull FreeTextAnnotationIntent intent) {
        properties.setValue(KEY_INTENT, intent);
    }

    public float getTextSize() {
        return properties.getFloatOrDefault(KEY_TEXT_SIZE, 12f);
    }

    public void setTextSize(float textSize) {
        properties.setValue(KEY_TEXT_SIZE, textSize);
    }

    static final int KEY_TEXT_INSETS = 1007;
    static final int KEY_CALLOUT_POINTS = 100;
    static final int KEY_LINE_ENDS = 102;

    /** The callout line, from the point it marks to the knee and the box. */
    @NonNull
    @SuppressWarnings("unchecked")
    public List<PointF> getCallOutPoints() {
        List<List<PointF>> lines = properties.getValue(KEY_CALLOUT_POINTS, List.class);
        return lines == null || lines.isEmpty() ? new ArrayList<PointF>() : new ArrayList<>(lines.get(0));
    }

    public void setCallOutPoints(@NonNull List<PointF> points) {
        List<List<PointF>> lines = new ArrayList<>();
        lines.add(new ArrayList<>(points));
        properties.setValue(KEY_CALLOUT_POINTS, lines);
    }

    @Nullable
    public String getFontName() {
        return properties.getString(KEY_FONT_NAME);
    }

    /** The line end at the marked point of a callout. */
    @NonNull
    @SuppressWarnings("unchecked")
    public LineEndType getLineEnd() {
        List<LineEndType> ends = properties.getValue(KEY_LINE_ENDS, List.class);
        return ends == null || ends.isEmpty() ? LineEndType.NONE : ends.get(0);
    }

    public void setLineEnd(@NonNull LineEndType lineEnd) {
        List<LineEndType> ends = new ArrayList<>();
        ends.add(lineEnd);
        properties.setValue(KEY_LINE_ENDS, ends);
    }

    /** Rotation of the text in degrees (0, 90, 180 or 270). */
    public int getRotation() {
        return getInternal().getRotation();
    }

    @NonNull
    public EdgeInsets getTextInsets() {
        EdgeInsets insets = properties.getValue(KEY_TEXT_INSETS, EdgeInsets.class);
        return insets == null ? new EdgeInsets() : insets;
    }

    public void setFontName(@Nullable String fontName) {
        properties.setValue(KEY_FONT_NAME, fontName);
    }

    public void setTextInsets(@NonNull EdgeInsets insets) {
        properties.setValue(KEY_TEXT_INSETS, insets);
    }
}
