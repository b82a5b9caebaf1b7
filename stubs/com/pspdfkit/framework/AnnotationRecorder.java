// Stand-in for the PDF SDK's AnnotationRecorder, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;

import java.util.Objects;

/** Records one change of an annotation between start and stop into the change tracker. */
public final class AnnotationRecorder {
    @NonNull private final Annotation annotation;
    @NonNull private final AnnotationChangeTracker tracker;
    @Nullable private RectF startBox;
    @Nullable private String startContents;
    private int startColor;
    private boolean recording;

    private AnnotationRecorder(@NonNull Annotation annotation, @NonNull AnnotationChangeTracker tracker) {
        this.annotation = annotation;
        this.tracker = tracker;
    }

    @NonNull
    public static AnnotationRecorder create(@NonNull Annotation annotation, @NonNull AnnotationChangeTracker tracker) {
        return new AnnotationRecorder(annotation, tracker);
    }

    public void startRecording() {
        startBox = annotation.getBoundingBox();
        startContents = annotation.getContents();
        startColor = annotation.getColor();
        recording = true;
    }

    /** Records an update when box, contents or colour changed since start. */
    public void stopRecording() {
        if (!recording) {
            return;
        }
        recording = false;
        if (!annotation.getBoundingBox().equals(startBox) || !Objects.equals(annotation.getContents(), startContents)
                || annotation.getColor() != startColor) {
            tracker.record(AnnotationEvents.fromAnnotation(annotation));
        }
    }
}
