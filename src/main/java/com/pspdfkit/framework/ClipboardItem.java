package com.pspdfkit.framework;

import android.content.ClipboardManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;

/**
 * Base class for any annotation on the clipboard.
 */
public class ClipboardItem {

    @Nullable public Annotation annotation;

    /**
     * Leaves the annotation null, so hasAnnotation returns false until a subclass assigns one.
     */
    ClipboardItem() {
        this(null);
    }

    public boolean hasAnnotation() {
        return annotation != null;
    }

    @Nullable public Annotation getAnnotation() {
        return annotation;
    }

    public void clear() {
        annotation = null;
    }

    public ClipboardItem(@Nullable Annotation annotation) {
        this.annotation = annotation;
    }

    /**
     * Copies the clipboard item to the provided clipboard manager.
     *
     * @param manager The clipboard manager to set clip in.
     * @return If the copy operation was successful.
     */
    public boolean copyToClipboard(@NonNull ClipboardManager manager) {
        // The base item cannot copy anything, so it always reports failure; subclasses override
        // this.
        return false;
    }

}
