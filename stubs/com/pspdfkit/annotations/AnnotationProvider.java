// Stand-in for the PDF SDK's AnnotationProvider, which is not served: only the members the tree calls.
package com.pspdfkit.annotations;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.EnumSet;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;

/** The annotations of a document, by page. */
public interface AnnotationProvider {
    /** Told when annotations are added, changed or removed. */
    interface OnAnnotationUpdatedListener {
        void onAnnotationCreated(@NonNull Annotation annotation);

        void onAnnotationUpdated(@NonNull Annotation annotation);

        void onAnnotationRemoved(@NonNull Annotation annotation);
    }

    @NonNull
    List<Annotation> getAnnotations(@IntRange(from = 0) int pageIndex);

    @NonNull
    Observable<List<Annotation>> getAnnotationsAsync(@IntRange(from = 0) int pageIndex);

    @NonNull
    Maybe<Annotation> getAnnotationAsync(@IntRange(from = 0) int pageIndex, int objectNumber);

    @NonNull
    Observable<Annotation> getAllAnnotationsOfType(@NonNull EnumSet<AnnotationType> types);

    @NonNull
    Observable<Annotation> getAllAnnotationsOfType(@NonNull EnumSet<AnnotationType> types, @IntRange(from = 0) int startPageIndex, @IntRange(from = 0) int pageCount);

    void addAnnotationToPage(@NonNull Annotation annotation);

    @NonNull
    Completable addAnnotationToPageAsync(@NonNull Annotation annotation);

    void removeAnnotationFromPage(@NonNull Annotation annotation);

    void addOnAnnotationUpdatedListener(@NonNull OnAnnotationUpdatedListener listener);

    void removeOnAnnotationUpdatedListener(@NonNull OnAnnotationUpdatedListener listener);
}
