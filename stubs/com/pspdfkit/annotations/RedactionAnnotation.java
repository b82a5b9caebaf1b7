// Stand-in for the PDF SDK's RedactionAnnotation, which is not served: only the members the tree calls.
package com.pspdfkit.annotations;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.framework.DocumentInfoTable;
import com.pspdfkit.framework.jni.NativeAnnotation;

import java.util.ArrayList;
import java.util.List;

/** Marks content to be redacted. */
public class RedactionAnnotation extends BaseRectsAnnotation {
    static final int KEY_OUTLINE_COLOR = 8001;
    static final int KEY_OVERLAY_TEXT = 8002;
    static final int KEY_REPEAT_OVERLAY_TEXT = 8003;

    public RedactionAnnotation(int pageIndex, @NonNull List<RectF> rects) {
        super(pageIndex, rects);
    }

    public RedactionAnnotation(@NonNull DocumentInfoTable propertyList, @Nullable NativeAnnotation nativeAnnotation) {
        super(propertyList, nativeAnnotation);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.REDACT;
    }

    @NonNull
    @Override
    Annotation createEmptyCopy() {
        return new RedactionAnnotation(getPageIndex(), new ArrayList<RectF>());
    }

    public int getOutlineColor() {
        return properties.getIntegerOrDefault(KEY_OUTLINE_COLOR, 0);
    }

    public void setOutlineColor(int outlineColor) {
        properties.setValue(KEY_OUTLINE_COLOR, outlineColor);
    }

    @Nullable
    public String getOverlayText() {
        return properties.getString(KEY_OVERLAY_TEXT);
    }

    public void setOverlayText(@Nullable String overlayText) {
        properties.setValue(KEY_OVERLAY_TEXT, overlayText);
    }

    public boolean shouldRepeatOverlayText() {
        Boolean value = properties.getBoolean(KEY_REPEAT_OVERLAY_TEXT);
        return value != null && value;
    }

    public void setRepeatOverlayText(boolean repeatOverlayText) {
        properties.setValue(KEY_REPEAT_OVERLAY_TEXT, repeatOverlayText);
    }
}
