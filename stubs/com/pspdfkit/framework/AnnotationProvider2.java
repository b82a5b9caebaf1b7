// Stand-in for the PDF SDK's AnnotationProvider2, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import com.pspdfkit.framework.jni.NativeAnnotationManager;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.note.AnnotationReviewSummary;
import com.pspdfkit.annotations.note.AnnotationStateChange;
import com.pspdfkit.annotations.note.AuthorState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * The annotations of a document, kept in memory by page (the PDF core that would store them in the
 * file is not there). Object numbers are given out on add.
 */
public class AnnotationProvider2 implements AnnotationProvider {
    @NonNull private final Map<Integer, List<Annotation>> annotationsByPage = new LinkedHashMap<>();
    @NonNull private final Map<Annotation, List<AnnotationStateChange>> stateChanges = new HashMap<>();
    @NonNull private final Map<Annotation, Integer> objectNumbers = new HashMap<>();
    @NonNull private final List<OnAnnotationUpdatedListener> listeners = new CopyOnWriteArrayList<>();
    private int nextObjectNumber = 1;

    @NonNull
    @Override
    public synchronized List<Annotation> getAnnotations(@IntRange(from = 0) int pageIndex) {
        List<Annotation> annotations = annotationsByPage.get(pageIndex);
        return annotations == null ? Collections.<Annotation>emptyList() : Collections.unmodifiableList(new ArrayList<>(annotations));
    }

    @NonNull
    @Override
    public Observable<List<Annotation>> getAnnotationsAsync(@IntRange(from = 0) final int pageIndex) {
        return Observable.fromCallable(() -> getAnnotations(pageIndex));
    }

    /** The annotation of the page with the given object number, or null. */
    @Nullable
    public synchronized Annotation getAnnotation(@IntRange(from = 0) int pageIndex, int objectNumber) {
        // This matches against numbers the stub counts up from 1 in addAnnotationToPage. The SDK's
        // provider looks up the PDF object numbers instead. Each annotation's own object number is
        // never read.
        for (Annotation annotation : getAnnotations(pageIndex)) {
            Integer number = objectNumbers.get(annotation);
            if (number != null && number == objectNumber) {
                return annotation;
            }
        }
        return null;
    }

    @NonNull
    @Override
    public Maybe<Annotation> getAnnotationAsync(@IntRange(from = 0) final int pageIndex, final int objectNumber) {
        return Maybe.fromCallable(() -> getAnnotation(pageIndex, objectNumber));
    }

    @NonNull
    @Override
    public Observable<Annotation> getAllAnnotationsOfType(@NonNull EnumSet<AnnotationType> types) {
        return getAllAnnotationsOfType(types, 0, Integer.MAX_VALUE);
    }

    @NonNull
    @Override
    public Observable<Annotation> getAllAnnotationsOfType(@NonNull final EnumSet<AnnotationType> types, final int startPageIndex, final int pageCount) {
        return Observable.defer(() -> {
            List<Annotation> result = new ArrayList<>();
            synchronized (AnnotationProvider2.this) {
                for (Map.Entry<Integer, List<Annotation>> entry : annotationsByPage.entrySet()) {
                    int page = entry.getKey();
                    if (page < startPageIndex || (long) page >= (long) startPageIndex + pageCount) {
                        continue;
                    }
                    for (Annotation annotation : entry.getValue()) {
                        if (types.contains(annotation.getType())) {
                            result.add(annotation);
                        }
                    }
                }
            }
            return Observable.fromIterable(result);
        });
    }

    @Override
    public void addAnnotationToPage(@NonNull Annotation annotation) {
        synchronized (this) {
            List<Annotation> annotations = annotationsByPage.get(annotation.getPageIndex());
            if (annotations == null) {
                annotations = new ArrayList<>();
                annotationsByPage.put(annotation.getPageIndex(), annotations);
            }
            if (annotations.contains(annotation)) {
                return;
            }
            annotations.add(annotation);
            // The number lives only in this map and is never written to the annotation. Removing
            // an annotation and adding it again gives it a new number.
            objectNumbers.put(annotation, nextObjectNumber++);
        }
        for (OnAnnotationUpdatedListener listener : listeners) {
            listener.onAnnotationCreated(annotation);
        }
    }

    @NonNull
    @Override
    public Completable addAnnotationToPageAsync(@NonNull final Annotation annotation) {
        return Completable.fromAction(() -> addAnnotationToPage(annotation));
    }

    @Override
    public void removeAnnotationFromPage(@NonNull Annotation annotation) {
        synchronized (this) {
            List<Annotation> annotations = annotationsByPage.get(annotation.getPageIndex());
            if (annotations == null || !annotations.remove(annotation)) {
                return;
            }
            objectNumbers.remove(annotation);
            stateChanges.remove(annotation);
        }
        for (OnAnnotationUpdatedListener listener : listeners) {
            listener.onAnnotationRemoved(annotation);
        }
    }

    @Override
    public void addOnAnnotationUpdatedListener(@NonNull OnAnnotationUpdatedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeOnAnnotationUpdatedListener(@NonNull OnAnnotationUpdatedListener listener) {
        listeners.remove(listener);
    }

    /** The annotation followed by all its replies, replies of replies included, in page order. */
    @NonNull
    public Single<List<Annotation>> getFlattenedAnnotationRepliesAsync(@NonNull final Annotation annotation) {
        return Single.fromCallable(() -> {
            List<Annotation> result = new ArrayList<>();
            result.add(annotation);
            synchronized (AnnotationProvider2.this) {
                List<Annotation> page = getAnnotations(annotation.getPageIndex());
                for (int i = 0; i < result.size(); i++) {
                    Annotation parent = result.get(i);
                    for (Annotation candidate : page) {
                        if (candidate.getInReplyTo() == parent && !result.contains(candidate)) {
                            result.add(candidate);
                        }
                    }
                }
            }
            return result;
        });
    }

    /** Records a review state change of the annotation. */
    public synchronized void appendAnnotationState(@NonNull Annotation annotation, @NonNull AnnotationStateChange change) {
        List<AnnotationStateChange> changes = stateChanges.get(annotation);
        if (changes == null) {
            changes = new ArrayList<>();
            stateChanges.put(annotation, changes);
        }
        changes.add(change);
    }

    /** The latest state per author, and the given user's state, or null when nobody set one. */
    @Nullable
    public synchronized AnnotationReviewSummary getReviewSummary(@NonNull Annotation annotation, @Nullable String currentUser) {
        List<AnnotationStateChange> changes = stateChanges.get(annotation);
        if (changes == null || changes.isEmpty()) {
            return null;
        }
        Map<String, AuthorState> latestByAuthor = new LinkedHashMap<>();
        for (AnnotationStateChange change : changes) {
            latestByAuthor.put(change.getAuthor(), change.getAuthorState() == null ? AuthorState.NONE : change.getAuthorState());
        }
        Map<AuthorState, List<String>> names = new HashMap<>();
        for (Map.Entry<String, AuthorState> entry : latestByAuthor.entrySet()) {
            if (entry.getValue() == AuthorState.NONE) {
                continue;
            }
            List<String> authors = names.get(entry.getValue());
            if (authors == null) {
                authors = new ArrayList<>();
                names.put(entry.getValue(), authors);
            }
            authors.add(entry.getKey());
        }
        AuthorState current = currentUser == null ? null : latestByAuthor.get(currentUser);
        return new AnnotationReviewSummary(names, current);
    }

    /** Writes pending changes; in memory there is nothing to write. */
    public void flushChanges() {
    }

    @NonNull private final NativeAnnotationManager nativeManager = new NativeAnnotationManager();

    /** The core's annotation store (empty without the core). */
    @NonNull
    public NativeAnnotationManager getNativeManager() {
        return nativeManager;
    }
}
