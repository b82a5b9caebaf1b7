// Stand-in for the PDF SDK's AnnotationReviewSummary, which is not served: only the members the tree calls.
package com.pspdfkit.annotations.note;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The authors per review state of an annotation, and the current user's state. */
public final class AnnotationReviewSummary {
    @NonNull private final Map<AuthorState, List<String>> reviewNames;
    @Nullable private final AuthorState currentUserState;

    public AnnotationReviewSummary(@NonNull Map<AuthorState, List<String>> reviewNames, @Nullable AuthorState currentUserState) {
        Map<AuthorState, List<String>> copy = new HashMap<>();
        for (Map.Entry<AuthorState, List<String>> entry : reviewNames.entrySet()) {
            copy.put(entry.getKey(), Collections.unmodifiableList(new ArrayList<>(entry.getValue())));
        }
        this.reviewNames = Collections.unmodifiableMap(copy);
        this.currentUserState = currentUserState;
    }

    @NonNull
    public Map<AuthorState, List<String>> getReviewNames() {
        return reviewNames;
    }

    @Nullable
    public AuthorState getCurrentUserState() {
        return currentUserState;
    }
}
