// Stand-in for the PDF SDK's AnnotationStateChange, which is not served: only the members the tree calls.
package com.pspdfkit.annotations.note;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;

/** One review state change: who set which state, when. */
public final class AnnotationStateChange {
    @NonNull private final String author;
    @Nullable private final AuthorState authorState;
    @NonNull private final Date creationDate;

    public AnnotationStateChange(@NonNull String author, @Nullable AuthorState authorState, @NonNull Date creationDate) {
        this.author = author;
        this.authorState = authorState;
        this.creationDate = new Date(creationDate.getTime());
    }

    @NonNull
    public String getAuthor() {
        return author;
    }

    @Nullable
    public AuthorState getAuthorState() {
        return authorState;
    }

    @NonNull
    public Date getCreationDate() {
        return new Date(creationDate.getTime());
    }
}
