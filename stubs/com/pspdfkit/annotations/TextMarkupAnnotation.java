// Stand-in for the PDF SDK's TextMarkupAnnotation, which is not served: only the members the tree calls.
package com.pspdfkit.annotations;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.framework.DocumentInfoTable;
import com.pspdfkit.framework.jni.NativeAnnotation;

import java.util.List;

/** Highlight, underline, squiggly and strike-out annotations. */
public abstract class TextMarkupAnnotation extends BaseRectsAnnotation {
    protected TextMarkupAnnotation(int pageIndex, @NonNull List<RectF> rects) {
        super(pageIndex, rects);
    }

    protected TextMarkupAnnotation(@NonNull DocumentInfoTable propertyList, @Nullable NativeAnnotation nativeAnnotation) {
        super(propertyList, nativeAnnotation);
    }

    /** The text under the markup; reading page text needs the PDF core, so there is none. */
    @Nullable
    public String getHighlightedText() {
        return null;
    }
}
