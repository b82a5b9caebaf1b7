// Stand-in for the PDF SDK's FreeTextAnnotation, which is not served: only the members the tree calls.
package com.pspdfkit.annotations;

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
}
