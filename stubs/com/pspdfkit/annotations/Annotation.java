// Stand-in for the PDF SDK's Annotation, which is not served: only the members the tree calls.
package com.pspdfkit.annotations;

import android.graphics.RectF;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.appearance.AppearanceStreamGenerator;
import com.pspdfkit.framework.AnnotationPropertyMap;
import com.pspdfkit.framework.AnnotationPropertyWriter;
import com.pspdfkit.framework.DocumentInfoTable;
import com.pspdfkit.framework.InternalDocument;
import com.pspdfkit.framework.jni.NativeAnnotation;
import com.pspdfkit.framework.jni.NativeResourceManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

/**
 * A PDF annotation: its values live in a property map (keys as AnnotationPropertyWriter writes
 * them); a native object is only there when the annotation came from a document.
 */
public abstract class Annotation {
    static final int KEY_PAGE_INDEX = 0;
    static final int KEY_OBJECT_NUMBER = 1;
    static final int KEY_NAME = 2;
    static final int KEY_CONTENTS = 3;
    static final int KEY_CREATOR = 4;
    static final int KEY_SUBJECT = 5;
    static final int KEY_CREATED_DATE = 7;
    static final int KEY_MODIFIED_DATE = 8;
    static final int KEY_BOUNDING_BOX = 9;
    static final int KEY_COLOR = 10;
    static final int KEY_BORDER_COLOR = 11;
    static final int KEY_ALPHA = 12;
    static final int KEY_FILL_COLOR = 13;
    static final int KEY_BORDER_STYLE = 14;
    static final int KEY_BORDER_DASH_ARRAY = 15;
    static final int KEY_FLAGS = 16;
    static final int KEY_BORDER_WIDTH = 18;
    static final int KEY_BLEND_MODE = 23;
    static final int KEY_LINE_WIDTH = 101;

    @NonNull protected final AnnotationPropertyMap properties;
    @NonNull private final Internal internal;

    protected Annotation(int pageIndex) {
        this.properties = new AnnotationPropertyMap();
        this.internal = new Internal(this, null);
        properties.setValue(KEY_PAGE_INDEX, pageIndex);
        properties.setValue(KEY_BOUNDING_BOX, new RectF());
    }

    protected Annotation(@NonNull DocumentInfoTable propertyList, @Nullable NativeAnnotation nativeAnnotation) {
        this.properties = new AnnotationPropertyMap();
        this.internal = new Internal(this, nativeAnnotation);
        AnnotationPropertyWriter.from(propertyList).writeProperties(properties);
        properties.clearDirty();
    }

    @NonNull
    public abstract AnnotationType getType();

    /** Makes an annotation of the same kind, without a native object, to copy into. */
    @NonNull
    abstract Annotation createEmptyCopy();

    @NonNull
    public Internal getInternal() {
        return internal;
    }

    public int getPageIndex() {
        Integer value = properties.getValue(KEY_PAGE_INDEX, Integer.class);
        return value == null ? -1 : value;
    }

    public void setPageIndex(int pageIndex) {
        properties.setValue(KEY_PAGE_INDEX, pageIndex);
    }

    public int getObjectNumber() {
        Integer value = properties.getValue(KEY_OBJECT_NUMBER, Integer.class);
        return value == null ? Integer.MIN_VALUE : value;
    }

    public boolean isAttached() {
        return internal.nativeAnnotation != null;
    }

    @NonNull
    public RectF getBoundingBox() {
        RectF value = properties.getValue(KEY_BOUNDING_BOX, RectF.class);
        return value == null ? new RectF() : new RectF(value);
    }

    @NonNull
    public RectF getBoundingBox(@NonNull RectF outRect) {
        outRect.set(getBoundingBox());
        return outRect;
    }

    public void setBoundingBox(@NonNull RectF boundingBox) {
        properties.setValue(KEY_BOUNDING_BOX, new RectF(boundingBox));
    }

    @Nullable
    public String getName() {
        return properties.getString(KEY_NAME);
    }

    public void setName(@Nullable String name) {
        properties.setValue(KEY_NAME, name);
    }

    @Nullable
    public String getContents() {
        return properties.getString(KEY_CONTENTS);
    }

    public void setContents(@Nullable String contents) {
        properties.setValue(KEY_CONTENTS, contents);
    }

    @Nullable
    public String getCreator() {
        return properties.getString(KEY_CREATOR);
    }

    public void setCreator(@Nullable String creator) {
        properties.setValue(KEY_CREATOR, creator);
    }

    @Nullable
    public String getSubject() {
        return properties.getString(KEY_SUBJECT);
    }

    @Nullable
    public Date getCreatedDate() {
        return properties.getDate(KEY_CREATED_DATE);
    }

    public void setCreatedDate(@Nullable Date date) {
        properties.setDate(KEY_CREATED_DATE, date);
    }

    @ColorInt
    public int getColor() {
        return properties.getIntegerOrDefault(KEY_COLOR, 0);
    }

    public void setColor(@ColorInt int color) {
        properties.setValue(KEY_COLOR, color);
    }

    @ColorInt
    public int getFillColor() {
        return properties.getIntegerOrDefault(KEY_FILL_COLOR, 0);
    }

    public void setFillColor(@ColorInt int color) {
        properties.setValue(KEY_FILL_COLOR, color);
    }

    @ColorInt
    public int getBorderColor() {
        return properties.getIntegerOrDefault(KEY_BORDER_COLOR, 0);
    }

    public float getAlpha() {
        return properties.getFloatOrDefault(KEY_ALPHA, 1f);
    }

    public void setAlpha(float alpha) {
        properties.setValue(KEY_ALPHA, alpha);
    }

    public float getBorderWidth() {
        return properties.getFloatOrDefault(KEY_BORDER_WIDTH, 1f);
    }

    public void setBorderWidth(float borderWidth) {
        properties.setValue(KEY_BORDER_WIDTH, borderWidth);
    }

    @NonNull
    public BorderStyle getBorderStyle() {
        BorderStyle value = properties.getValue(KEY_BORDER_STYLE, BorderStyle.class);
        return value == null ? BorderStyle.NONE : value;
    }

    public void setBorderStyle(@NonNull BorderStyle borderStyle) {
        properties.setValue(KEY_BORDER_STYLE, borderStyle);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public List<Integer> getBorderDashArray() {
        List<Integer> value = properties.getValue(KEY_BORDER_DASH_ARRAY, List.class);
        return value == null ? null : new ArrayList<>(value);
    }

    public void setBorderDashArray(@Nullable List<Integer> dashArray) {
        properties.setValue(KEY_BORDER_DASH_ARRAY, dashArray == null ? null : new ArrayList<>(dashArray));
    }

    @NonNull
    public BlendMode getBlendMode() {
        BlendMode value = properties.getValue(KEY_BLEND_MODE, BlendMode.class);
        return value == null ? BlendMode.NORMAL : value;
    }

    @SuppressWarnings("unchecked")
    public boolean hasFlag(@NonNull AnnotationFlags flag) {
        EnumSet<AnnotationFlags> flags = properties.getValue(KEY_FLAGS, EnumSet.class);
        return flags != null && flags.contains(flag);
    }

    /** Whether the annotation can be resized by its handles. */
    public boolean isResizable() {
        return true;
    }

    /** Whether the annotation is a reply to another (carries an in-reply-to reference). */
    public boolean isReply() {
        return inReplyTo != null;
    }

    @Nullable
    public AppearanceStreamGenerator getAppearanceStreamGenerator() {
        return internal.appearanceStreamGenerator;
    }

    public void setAppearanceStreamGenerator(@Nullable AppearanceStreamGenerator generator) {
        internal.appearanceStreamGenerator = generator;
    }

    /** The SDK side of an annotation: its native object and the document it belongs to. */
    public static final class Internal {
        @NonNull private final Annotation annotation;
        @Nullable NativeAnnotation nativeAnnotation;
        @Nullable InternalDocument internalDocument;
        @Nullable NativeResourceManager nativeResourceManager;
        @Nullable AppearanceStreamGenerator appearanceStreamGenerator;
        @Nullable private RectF contentSize;
        private int rotation;

        Internal(@NonNull Annotation annotation, @Nullable NativeAnnotation nativeAnnotation) {
            this.annotation = annotation;
            this.nativeAnnotation = nativeAnnotation;
        }

        @Nullable
        public NativeAnnotation getNativeAnnotation() {
            return nativeAnnotation;
        }

        @Nullable
        public InternalDocument getInternalDocument() {
            return internalDocument;
        }

        /** The resource store of the document; a detached annotation gets an empty one. */
        @NonNull
        public NativeResourceManager getNativeResourceManager() {
            if (nativeResourceManager == null) {
                nativeResourceManager = new NativeResourceManager();
            }
            return nativeResourceManager;
        }

        /** Pushes the changed properties to the native object; without one there is nothing to do. */
        public void synchronizeToNativeObjectIfAttached() {
            if (nativeAnnotation == null || internalDocument == null) {
                return;
            }
            // For an annotation that has both a native object and a document, this stub throws
            // instead of writing the changed properties to the native annotation as the PDF SDK
            // does; without either, it returns with nothing done.
            throw new UnsupportedOperationException("The PDF core is not available.");
        }

        /** A detached copy with the same properties. */
        @NonNull
        public Annotation getCopy() {
            Annotation copy = annotation.createEmptyCopy();
            copy.properties.copyFromAndMarkDirty(annotation.properties);
            copy.internal.appearanceStreamGenerator = appearanceStreamGenerator;
            copy.internal.contentSize = contentSize == null ? null : new RectF(contentSize);
            copy.internal.rotation = rotation;
            return copy;
        }

        @Nullable
        public RectF getContentSize(@NonNull RectF outRect) {
            if (contentSize == null) {
                return null;
            }
            outRect.set(contentSize);
            return outRect;
        }

        public void setContentSize(@Nullable RectF contentSize) {
            this.contentSize = contentSize == null ? null : new RectF(contentSize);
        }

        public void setRotation(int rotation) {
            this.rotation = rotation;
        }

        public int getRotation() {
            return rotation;
        }
    }

    @Nullable private Annotation inReplyTo;

    /** Whether the annotation's contents may not be changed. */
    public boolean hasLockedContents() {
        // Always false in this stub, whatever flags the annotation carries; in the PDF SDK it
        // reports whether the annotation's locked-contents flag is set.
        return false;
    }

    /** Whether the annotation may not be changed or deleted. */
    public boolean isLocked() {
        // Always false in this stub, whatever flags the annotation carries; in the PDF SDK it
        // reports whether the annotation's locked flag is set.
        return false;
    }

    public void setModifiedDate(@Nullable Date date) {
        properties.setDate(KEY_MODIFIED_DATE, date);
    }

    /** Makes this annotation a reply to the given one. */
    public void setInReplyTo(@Nullable Annotation parent) {
        this.inReplyTo = parent;
    }

    @Nullable
    public Annotation getInReplyTo() {
        return inReplyTo;
    }
}
