/*
 * Keeps one annotation in an in-memory clipboard and mirrors it to and from the Android system
 * clipboard when the application policy allows. copyAnnotation stores a detached copy wrapped in a
 * ClipboardItem, records the author and pushes the item to the system clipboard. pasteAnnotation
 * returns a fresh copy stamped with the current date and the given creator. onPrimaryClipChanged
 * watches the system clipboard and swaps the stored item for a stamp item on image clips or a
 * free-text item on plain text. The system ClipboardManager is looked up lazily on the Analytics
 * executor, so it can be null until that task has run.
 */
package com.pspdfkit.framework;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.PSPDFKit;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.configuration.policy.ApplicationPolicy;
import com.pspdfkit.exceptions.PSPDFKitNotInitializedException;

import java.util.Date;
import java.util.Objects;

public final class AnnotationClipboard implements ClipboardManager.OnPrimaryClipChangedListener {

    /**
     * Written only by the background task in getClipboardManager; stays null until that task finds
     * both a context and the clipboard service.
     */
    @Nullable private ClipboardManager clipboardManager;

    /**
     * Replaced either by copyAnnotation or by a qualifying system clip change.
     */
    @Nullable private ClipboardItem content;

    /**
     * Author given to copyAnnotation; reset to null when the content instead comes from a system
     * clip.
     */
    @Nullable String author;

    public AnnotationClipboard() {
        // Starts the asynchronous lookup early so the manager is likely ready, and the listener
        // registered, before the first copy.
        getClipboardManager();
    }

    /**
     * Returns the clipboard manager or <code>null</code> if it was not obtained yet.
     */
    @Nullable
    private synchronized ClipboardManager getClipboardManager() {
        // Each call made while the field is still null schedules another lookup task; the current
        // value, possibly null, is returned at once without waiting for it.
        if (clipboardManager == null) {
            Analytics.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Locks this instance so the field write is ordered with the synchronized
                    // getter.
                    synchronized (AnnotationClipboard.this) {
                        Context context = Analytics.getContext();
                        if (context == null) {
                            return;
                        }
                        ClipboardManager systemService =
                                (ClipboardManager) context.getSystemService(
                                        Context.CLIPBOARD_SERVICE);
                        if (systemService == null) {
                            return;
                        }
                        clipboardManager = systemService;
                    }
                    // Registers for later changes, then reads the current clip once so content
                    // reflects what was already on the system clipboard.
                    clipboardManager.addPrimaryClipChangedListener(AnnotationClipboard.this);
                    onPrimaryClipChanged(); // Initial state.
                }
            });
        }
        return clipboardManager;
    }

    /**
     * Tests whether applications policy is allowing to copy an annotation into system clipboard.
     */
    private static boolean isCopyPasteAllowed() {
        return PSPDFKit.getApplicationPolicy()
                .hasPermissionForEvent(ApplicationPolicy.PolicyEvent.ANNOTATION_COPY_PASTE_SYSTEM_INTEGRATION);
    }

    @Override
    public void onPrimaryClipChanged() {
        try {
            // The SDK and policy checks run on every change; a PSPDFKitNotInitializedException
            // thrown inside is swallowed below.
            if (PSPDFKit.isInitialized() && isCopyPasteAllowed()) {
                ClipboardManager clipboardManager = getClipboardManager();
                if (clipboardManager == null || !clipboardManager.hasPrimaryClip()) {
                    return; // Nothing to copy.
                }

                ClipData primaryClip = clipboardManager.getPrimaryClip();
                // Starts from the current item so an unchanged clip can keep it and be caught by
                // the equality check at the end.
                ClipboardItem newContent = content;

                // Process the content changes.
                if (primaryClip.getDescription().hasMimeType("image/*")) {
                    // Only the first item of the clip is read.
                    Uri imageUri = primaryClip.getItemAt(0).getUri();
                    if (imageUri != null) {
                        // A new stamp item is made only when the URI differs from the held one;
                        // copying the same image twice keeps the existing item.
                        if (!(newContent instanceof StampClipboardItem) || !imageUri.equals(((StampClipboardItem) newContent).imageUri)) {
                            newContent = new StampClipboardItem(imageUri);
                        }
                    } else {
                        newContent = null;
                    }
                } else if (primaryClip.getDescription().hasMimeType("text/plain")) {
                    CharSequence text = primaryClip.getItemAt(0).getText();
                    if (!TextUtils.isEmpty(text)) {
                        // An existing free-text item is updated in place; newContent is then the
                        // same object as content, so the check below returns early and author is
                        // kept.
                        if (newContent instanceof FreeTextClipboardItem) {
                            ClipboardItem freeTextItem = (FreeTextClipboardItem) newContent;
                            String contents = text.toString();
                            Annotation annotation = freeTextItem.getAnnotation();
                            if (annotation instanceof FreeTextAnnotation) {
                                annotation.setContents(contents);
                            } else {
                                freeTextItem.annotation = FreeTextClipboardItem.createFreeTextAnnotation(contents);
                            }
                        } else {
                            newContent = new FreeTextClipboardItem(text.toString());
                        }
                    } else {
                        newContent = null;
                    }
                } else {
                    newContent = null;
                }
                // An empty or unsupported clip leaves the current content untouched rather than
                // clearing it.
                if (newContent == null || Objects.equals(content, newContent)) {
                    return;
                }
                content = newContent;
                // Content taken from the system clipboard carries no author.
                author = null;
            }
        } catch (PSPDFKitNotInitializedException e) {
            // Ignore if PSPDFKit is not initialized.
        }
    }

    /**
     * Only these nine types count as supported; any other type returns false.
     */
    public static boolean isSupportedAnnotation(@NonNull Annotation annotation) {
        return annotation.getType() == AnnotationType.INK ||
                annotation.getType() == AnnotationType.FREETEXT ||
                annotation.getType() == AnnotationType.NOTE ||
                annotation.getType() == AnnotationType.STAMP ||
                annotation.getType() == AnnotationType.CIRCLE ||
                annotation.getType() == AnnotationType.LINE ||
                annotation.getType() == AnnotationType.POLYGON ||
                annotation.getType() == AnnotationType.POLYLINE ||
                annotation.getType() == AnnotationType.SQUARE;
    }

    public boolean copyAnnotation(@NonNull Annotation annotation, @Nullable String author) {
        // Stores a copy so later edits to the original do not reach the clipboard; a null copy
        // returns false with content left as it was.
        Annotation annotationCopy = annotation.getInternal().getCopy();
        if (annotationCopy == null) {
            return false;
        }

        ClipboardItem newContent;
        if (content != null) {
            // The old item is cleared before the attachment check, so it stays cleared even if
            // that check throws.
            content.clear();
        }

        // The stored copy must not belong to any document.
        if (annotationCopy.isAttached()) {
            throw new IllegalStateException("Annotation must be detached from document before it can be added to clipboard!");
        }

        // Free-text and stamp copies get their own item types; every other annotation uses the
        // base ClipboardItem.
        if (annotationCopy instanceof FreeTextAnnotation) {
            newContent = new FreeTextClipboardItem((FreeTextAnnotation) annotationCopy);
        } else if (annotationCopy instanceof StampAnnotation) {
            newContent = new StampClipboardItem((StampAnnotation) annotationCopy);
        } else {
            newContent = new ClipboardItem(annotationCopy);
        }

        content = newContent;
        this.author = author;

        // Without policy permission the content is kept only in memory.
        if (isCopyPasteAllowed()) {
            ClipboardManager clipboardManager = getClipboardManager();
            if (clipboardManager != null) {
                newContent.copyToClipboard(clipboardManager);
            }
        }

        return true;
    }

    public boolean hasContent() {
        // An item that holds no annotation counts as empty.
        return content != null && content.hasAnnotation();
    }

    @Nullable
    public Annotation pasteAnnotation(@Nullable String author) {
        if (content == null) {
            return null;
        }
        Annotation annotation = content.getAnnotation();
        // Each paste returns a new copy so the same content can be pasted repeatedly; the creator
        // comes from the argument, not from the stored author field.
        Annotation annotationCopy = annotation != null ? annotation.getInternal().getCopy() : null;
        if (annotationCopy != null) {
            annotationCopy.setModifiedDate(new Date());
            annotationCopy.setCreator(author);
            return annotationCopy;
        }
        return null;
    }

}
