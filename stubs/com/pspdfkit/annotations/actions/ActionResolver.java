// Stand-in for the PDF SDK's ActionResolver, which is not served: only the members the tree calls.
package com.pspdfkit.annotations.actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Runs actions. */
public interface ActionResolver {
    void executeAction(@NonNull Action action);

    void executeAction(@NonNull Action action, @Nullable ActionSender sender);
}
