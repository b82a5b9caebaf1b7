// Stand-in for the PDF SDK's AnnotationChangeTracker, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The annotation changes made, in order, for undo. */
public class AnnotationChangeTracker {
    @NonNull private final List<AnnotationEvents> events = new ArrayList<>();

    public synchronized void record(@NonNull AnnotationEvents event) {
        events.add(event);
    }

    public void track(@NonNull AnnotationEvents event) {
        record(event);
    }

    public void recordEvent(@NonNull AnnotationEvents event) {
        record(event);
    }

    public void recordEdit(@NonNull AnnotationEvents event) {
        record(event);
    }

    @NonNull
    public synchronized List<AnnotationEvents> getEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }
}
