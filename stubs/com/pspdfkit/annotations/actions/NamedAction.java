// Stand-in for the PDF SDK's NamedAction, which is not served: only the members the tree calls.
package com.pspdfkit.annotations.actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/** A predefined viewer action (print, find, ...). */
public class NamedAction extends Action {
    /** The predefined actions. */
    public enum NamedActionType {
        PRINT,
        SAVEAS,
        FIND,
        SEARCH,
        OUTLINE
    }

    @NonNull private final NamedActionType namedActionType;

    public NamedAction(@NonNull NamedActionType namedActionType, @Nullable List<Action> subActions) {
        super(subActions);
        this.namedActionType = namedActionType;
    }

    @NonNull
    public NamedActionType getNamedActionType() {
        return namedActionType;
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.NAMED;
    }
}
