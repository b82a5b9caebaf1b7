// Stand-in for the PDF SDK's BaseLineAnnotation, which is not served: only the members the tree calls.
package com.pspdfkit.annotations;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.framework.DocumentInfoTable;
import com.pspdfkit.framework.jni.NativeAnnotation;

/** Line, polygon and polyline annotations. */
public abstract class BaseLineAnnotation extends Annotation {
    protected BaseLineAnnotation(int pageIndex) {
        super(pageIndex);
    }

    protected BaseLineAnnotation(@NonNull DocumentInfoTable propertyList, @Nullable NativeAnnotation nativeAnnotation) {
        super(propertyList, nativeAnnotation);
    }

    public float getLineWidth() {
        return properties.getFloatOrDefault(KEY_LINE_WIDTH, 1f);
    }

    public void setLineWidth(float lineWidth) {
        properties.setValue(KEY_LINE_WIDTH, lineWidth);
    }
}
