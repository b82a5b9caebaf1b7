// Stand-in for the PDF SDK's NativeAnnotationStateChange, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

import androidx.annotation.NonNull;

import java.util.Date;

/** One review state change on an annotation. */
public final class NativeAnnotationStateChange {
    @NonNull final String mAuthor;
    @NonNull final NativeAuthorState mState;
    @NonNull final Date mCreationDate;

    public NativeAnnotationStateChange(@NonNull String author, @NonNull NativeAuthorState state, @NonNull Date creationDate) {
        this.mAuthor = author;
        this.mState = state;
        this.mCreationDate = creationDate;
    }

    @NonNull
    public String getAuthor() {
        return mAuthor;
    }

    @NonNull
    public NativeAuthorState getState() {
        return mState;
    }

    @NonNull
    public Date getCreationDate() {
        return mCreationDate;
    }
}
