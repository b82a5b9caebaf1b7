// Stand-in for the PDF SDK's Action, which is not served: only the members the tree calls.
package com.pspdfkit.annotations.actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A PDF action, with the actions that follow it. */
public abstract class Action {
    @NonNull private final List<Action> subActions;

    protected Action(@Nullable List<Action> subActions) {
        this.subActions = subActions == null ? Collections.<Action>emptyList() : Collections.unmodifiableList(new ArrayList<>(subActions));
    }

    @NonNull
    public abstract ActionType getType();

}
