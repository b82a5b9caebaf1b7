// Stand-in for the PDF SDK's ResetFormAction, which is not served: only the members the tree calls.
package com.pspdfkit.annotations.actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/** Resets the named form fields (or all others, when excluding). */
public class ResetFormAction extends Action {
    @NonNull private final List<String> fieldNames;
    private final boolean excludeFormFields;

    public ResetFormAction(@NonNull List<String> fieldNames, boolean excludeFormFields, @Nullable List<Action> subActions) {
        super(subActions);
        this.fieldNames = new ArrayList<>(fieldNames);
        this.excludeFormFields = excludeFormFields;
    }

    @NonNull
    public List<String> getFieldNames() {
        return fieldNames;
    }

    public boolean shouldExcludeFormFields() {
        return excludeFormFields;
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.RESET_FORM;
    }
}
