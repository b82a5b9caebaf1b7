// Stand-in for the PDF SDK's StampAnnotation, which is not served: only the members the tree calls.
package com.pspdfkit.annotations;

import android.graphics.BitmapFactory;
import android.graphics.Bitmap;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.framework.DocumentInfoTable;
import com.pspdfkit.framework.jni.NativeAnnotation;

/** A stamp: a title and subtitle, or an image. */
public class StampAnnotation extends Annotation {
    static final int KEY_TITLE = 6001;
    static final int KEY_SUBTITLE = 6002;

    @Nullable private byte[] imageData;
    @Nullable private String imageResourceId;

    public StampAnnotation(int pageIndex, @NonNull RectF rect, @Nullable String title) {
        super(pageIndex);
        setBoundingBox(rect);
        setTitle(title);
    }

    public StampAnnotation(int pageIndex, @NonNull RectF rect, @NonNull byte[] imageData) {
        super(pageIndex);
        setBoundingBox(rect);
        this.imageData = imageData.clone();
    }

    public StampAnnotation(@NonNull DocumentInfoTable propertyList, @Nullable String imageResourceId, @Nullable NativeAnnotation nativeAnnotation) {
        super(propertyList, nativeAnnotation);
        this.imageResourceId = imageResourceId;
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.STAMP;
    }

    @NonNull
    @Override
    Annotation createEmptyCopy() {
        StampAnnotation copy = new StampAnnotation(getPageIndex(), getBoundingBox(), (String) null);
        copy.imageData = imageData;
        copy.imageResourceId = imageResourceId;
        return copy;
    }

    public String getTitle() {
        return properties.getString(KEY_TITLE);
    }

    public void setTitle(@Nullable String title) {
        properties.setValue(KEY_TITLE, title);
    }

    @Nullable
    public String getSubtitle() {
        return properties.getString(KEY_SUBTITLE);
    }

    public void setSubtitle(@Nullable String subtitle) {
        properties.setValue(KEY_SUBTITLE, subtitle);
    }

    /** The stamp's image, or null for a text stamp (or an image only the PDF core could read). */
    @Nullable
    public Bitmap getBitmap() {
        return imageData == null ? null : BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
    }
}
