// Stand-in for the PDF SDK's NativeAnnotationReviewSummary, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;

/** Who set which review state on an annotation, and the current user's state. */
public final class NativeAnnotationReviewSummary {
    @NonNull final HashMap<NativeAuthorState, ArrayList<String>> mReviewNames;
    @Nullable final NativeAuthorState mCurrentUserState;

    public NativeAnnotationReviewSummary(@NonNull HashMap<NativeAuthorState, ArrayList<String>> reviewNames,
                                         @Nullable NativeAuthorState currentUserState) {
        this.mReviewNames = reviewNames;
        this.mCurrentUserState = currentUserState;
    }

    @NonNull
    public HashMap<NativeAuthorState, ArrayList<String>> getReviewNames() {
        return mReviewNames;
    }

    @Nullable
    public NativeAuthorState getCurrentUserState() {
        return mCurrentUserState;
    }
}
