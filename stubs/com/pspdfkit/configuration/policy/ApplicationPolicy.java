// Stand-in for the PDF SDK's ApplicationPolicy, which is not served: only the members the tree calls.
package com.pspdfkit.configuration.policy;

import androidx.annotation.NonNull;

/** Lets the application allow or forbid SDK features that reach outside the app. */
public abstract class ApplicationPolicy {

    public enum PolicyEvent {
        ANNOTATION_COPY_PASTE_SYSTEM_INTEGRATION
    }

    public abstract boolean hasPermissionForEvent(@NonNull PolicyEvent event);
}
