/*
 * Clipboard item for stamp annotations that holds the annotation, the Uri of a shared image file,
 * or both. getAnnotation decodes the image at the Uri into a new stamp on page 0 the first time it
 * is needed and keeps it. copyToClipboard either reuses the Uri or writes the stamp's bitmap to a
 * shareable file in the background, then sets a JPEG image clip on the main thread. clear drops
 * the annotation, cancels any pending share and deletes the shared file. Equality and hashing use
 * only the Uri.
 */
package com.pspdfkit.framework;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.stamps.StampPickerItem;
import com.pspdfkit.document.sharing.DocumentSharingProvider;
import com.pspdfkit.document.sharing.DocumentSharingProviderProcessor;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

/**
 * Clipboard item holding a stamp annotation or the Uri of its shared image.
 */
public final class StampClipboardItem extends ClipboardItem {

    /**
     * Set by the Uri constructor or by a finished background share; for items built from an
     * annotation it stays null until then.
     */
    @Nullable public Uri imageUri;
    /**
     * At most one background share runs at a time, since each new share and each clear disposes
     * the previous one.
     */
    @Nullable private Disposable pendingShare;

    public StampClipboardItem(@NonNull StampAnnotation annotation) {
        // The implicit super constructor first leaves annotation null, and this line then replaces
        // it.
        this.annotation = annotation;
    }

    public StampClipboardItem(@NonNull Uri imageUri) {
        super(null);
        this.imageUri = imageUri;
    }

    private void disposePending() {
        if (pendingShare != null) {
            pendingShare.dispose();
            pendingShare = null;
        }
    }

    @Override public final boolean hasAnnotation() {
        // A Uri alone counts, even though decoding it later may fail and getAnnotation may then
        // return null.
        return super.hasAnnotation() || (imageUri != null);
    }

    @Override public final @Nullable Annotation getAnnotation() {
        Annotation annotation = super.getAnnotation();
        if (annotation != null) {
            return annotation;
        }
        if (imageUri != null) {
            // Load image from Uri.
            final Context context = Analytics.getContext();
            // Without a context from Analytics the image cannot be opened, so null is returned and
            // nothing is cached.
            if (context == null) {
                return null;
            }

            // try-with-resources closes the stream. An IOException leaves the item without an
            // annotation, so a later call tries again.
            try (InputStream inputStream = context.getContentResolver().openInputStream(imageUri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                if (bitmap != null) {
                    annotation = StampPickerItem.fromBitmap(bitmap).build().createStampAnnotation(0);
                    // The decoded stamp is cached, so later calls return it without decoding
                    // again.
                    this.annotation = annotation;
                }
            } catch (IOException e) {
                // Ignored.
            }
        }
        return annotation;
    }

    @Override public final void clear() {
        super.clear();
        // Disposing before the Uri is dropped stops a share that is still running from setting a
        // new Uri and clip after the clear.
        disposePending();
        if (imageUri != null) {
            final Context context = Analytics.getContext();
            if (context != null) {
                // With no context the file is left in place, but the Uri is still dropped.
                DocumentSharingProvider.deleteFile(context, imageUri);
            }
            imageUri = null;
        }
    }

    @Override public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof StampClipboardItem)) {
            return false;
        }
        StampClipboardItem item = (StampClipboardItem)object;
        // Items holding only an annotation have null Uris and therefore compare equal whatever
        // their annotations are.
        return Objects.equals(imageUri, item.imageUri);
    }

    @Override public final int hashCode() {
        return Objects.hash(imageUri);
    }

    @Override
    public final boolean copyToClipboard(@NonNull final ClipboardManager manager) {
        final Annotation annotation = getAnnotation();
        if (annotation instanceof StampAnnotation) {
            // With a Uri already present, the clip is set at once, with no background work.
            if (imageUri != null) {
                disposePending();
                setImageClip(manager, annotation, imageUri);
                return true;
            } else {
                final Context context = Analytics.getContext();
                if (context == null) {
                    return false;
                }

                // Copy current bitmap to temporary location.
                final Bitmap bitmap = ((StampAnnotation)annotation).getBitmap();
                // No bitmap means there is nothing to share, so the clipboard stays unchanged.
                if (bitmap == null) {
                    return false;
                }

                disposePending();
                // Prepares the file on an Analytics pool scheduler and delivers on the main
                // thread. The method returns true before the clip is actually set, and an error
                // leaves the clipboard unchanged.
                pendingShare =
                        DocumentSharingProviderProcessor.prepareBitmapForSharing(context, bitmap)
                                .subscribeOn(Analytics.getThreadPool().getScheduler(10))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        new Consumer<Uri>() {
                                            @Override public void accept(@NonNull Uri imageUri)
                                                    throws Exception {
                                                // Storing the Uri lets the next copy skip re-sharing
                                                // and makes equals take this item's Uri into
                                                // account.
                                                StampClipboardItem.this.imageUri = imageUri;
                                                setImageClip(manager, annotation, imageUri);
                                            }
                                        },
                                        new Consumer<Throwable>() {
                                            @Override public void accept(@NonNull Throwable throwable) {
                                                // Ignored.
                                            }
                                        });
                return true;
            }
        }
        return false;
    }

    static void setImageClip(
            @NonNull ClipboardManager manager, @NonNull Annotation annotation, @NonNull Uri uri) {
        // The clip is labeled with the annotation's name and declares the single MIME type
        // image/jpeg for the Uri item.
        ClipData clip =
                new ClipData(
                        annotation.getName(),
                        new String[] {"image/jpeg"},
                        new ClipData.Item(uri));
        manager.setPrimaryClip(clip);
    }
}
