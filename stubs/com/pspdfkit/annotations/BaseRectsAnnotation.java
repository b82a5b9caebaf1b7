// Stand-in for the PDF SDK's BaseRectsAnnotation, which is not served: only the members the tree calls.
package com.pspdfkit.annotations;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.framework.DocumentInfoTable;
import com.pspdfkit.framework.jni.NativeAnnotation;

import java.util.ArrayList;
import java.util.List;

/** An annotation made of rectangles (text markup, redaction). */
public abstract class BaseRectsAnnotation extends Annotation {
    static final int KEY_RECTS = 5000;

    protected BaseRectsAnnotation(int pageIndex, @NonNull List<RectF> rects) {
        super(pageIndex);
        setRects(rects);
    }

    protected BaseRectsAnnotation(@NonNull DocumentInfoTable propertyList, @Nullable NativeAnnotation nativeAnnotation) {
        super(propertyList, nativeAnnotation);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public List<RectF> getRects() {
        List<RectF> rects = properties.getValue(KEY_RECTS, List.class);
        List<RectF> copy = new ArrayList<>();
        if (rects != null) {
            for (RectF rect : rects) {
                copy.add(new RectF(rect));
            }
        }
        return copy;
    }

    /** Sets the rectangles; the bounding box becomes their union. */
    public void setRects(@NonNull List<RectF> rects) {
        List<RectF> copy = new ArrayList<>(rects.size());
        RectF union = null;
        for (RectF rect : rects) {
            copy.add(new RectF(rect));
            if (union == null) {
                union = new RectF(rect);
            } else {
                union.left = Math.min(union.left, Math.min(rect.left, rect.right));
                union.right = Math.max(union.right, Math.max(rect.left, rect.right));
                union.top = Math.max(union.top, Math.max(rect.top, rect.bottom));
                union.bottom = Math.min(union.bottom, Math.min(rect.top, rect.bottom));
            }
        }
        properties.setValue(KEY_RECTS, copy);
        if (union != null) {
            setBoundingBox(union);
        }
    }
}
