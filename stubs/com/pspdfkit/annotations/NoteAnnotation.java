// Stand-in for the PDF SDK's NoteAnnotation, which is not served: only the members the tree calls.
package com.pspdfkit.annotations;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.framework.DocumentInfoTable;
import com.pspdfkit.framework.jni.NativeAnnotation;

/** A sticky note with an icon. */
public class NoteAnnotation extends Annotation {
    static final int KEY_ICON_NAME = 4000;

    public NoteAnnotation(int pageIndex, @NonNull RectF rect, @Nullable String contents, @Nullable String iconName) {
        super(pageIndex);
        setBoundingBox(rect);
        setContents(contents);
        setIconName(iconName);
    }

    public NoteAnnotation(@NonNull DocumentInfoTable propertyList, @Nullable NativeAnnotation nativeAnnotation) {
        super(propertyList, nativeAnnotation);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.NOTE;
    }

    @NonNull
    @Override
    Annotation createEmptyCopy() {
        return new NoteAnnotation(getPageIndex(), getBoundingBox(), null, null);
    }

    @Nullable
    public String getIconName() {
        return properties.getString(KEY_ICON_NAME);
    }

    public void setIconName(@Nullable String iconName) {
        properties.setValue(KEY_ICON_NAME, iconName);
    }

    @Override
    public boolean isResizable() {
        return false;
    }
}
