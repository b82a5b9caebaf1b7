/*
 * Clipboard item for free-text annotations. It either wraps an existing annotation or builds a new
 * one from plain text. Items are compared and hashed only by the annotation's text contents, so
 * two items with the same text count as duplicates whatever their page or rectangle. Copying puts
 * that text on the system clipboard as a plain-text clip.
 */
package com.pspdfkit.framework;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.FreeTextAnnotation;

import java.util.Objects;

public final class FreeTextClipboardItem extends ClipboardItem {

    /**
     * The implicit no-argument super constructor first sets annotation to null, and this line then
     * replaces it.
     */
    public FreeTextClipboardItem(@NonNull FreeTextAnnotation annotation) {
        this.annotation = annotation;
    }

    public FreeTextClipboardItem(@NonNull String text) {
        super(createFreeTextAnnotation(text));
    }

    @NonNull public static FreeTextAnnotation createFreeTextAnnotation(@NonNull String text) {
        // A new annotation starts on page 0, in a fixed 100 by 100 rectangle at the origin, with
        // text size 12.
        FreeTextAnnotation annotation =
                new FreeTextAnnotation(0, new RectF(0, 0, 100, 100), text);
        annotation.setTextSize(12f);
        return annotation;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof FreeTextClipboardItem)) {
            return false;
        }
        FreeTextClipboardItem item = (FreeTextClipboardItem)object;
        // Two empty items are equal, while an empty item and a filled item are not.
        if (getAnnotation() == null && item.getAnnotation() == null) {
            return true;
        } else if (getAnnotation() == null || item.getAnnotation() == null) {
            return false;
        }
        return Objects.equals(getAnnotation().getContents(), item.getAnnotation().getContents());
    }

    @Override
    public int hashCode() {
        // Matches equals: an empty item hashes on 0, and any other item hashes on its contents
        // alone.
        return Objects.hash(getAnnotation() == null ? 0 : getAnnotation().getContents());
    }

    @Override
    public boolean copyToClipboard(@NonNull ClipboardManager manager) {
        Annotation annotation = getAnnotation();
        // The instanceof check also rejects null, so a cleared item returns false and leaves the
        // clipboard untouched.
        if (annotation instanceof FreeTextAnnotation) {
            ClipData clip = ClipData
                    .newPlainText(annotation.getName(), ((FreeTextAnnotation)annotation).getContents());
            manager.setPrimaryClip(clip);
            return true;
        }
        return false;
    }
}
