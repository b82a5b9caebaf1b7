// Stand-in for the PDF SDK's SubmitFormAction, which is not served: only the members the tree calls.
package com.pspdfkit.annotations.actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/** Sends form field values to a URI. */
public class SubmitFormAction extends Action {
    /** Submit flags of the PDF specification. */
    public enum SubmitFormActionFlag {
        INCLUDE_EXCLUDE,
        INCLUDE_NO_VALUE_FIELDS,
        EXPORT_FORMAT,
        GET_METHOD,
        SUBMIT_COORDINATES,
        XFDF,
        INCLUDE_APPEND_SAVES,
        INCLUDE_ANNOTATIONS,
        SUBMIT_PDF,
        CANONICAL_FORMAT,
        EXCLUDE_NON_USER_ANNOTATIONS,
        EMBED_FORM
    }

    @NonNull private final String uri;
    @NonNull private final List<String> fieldNames;
    @NonNull private final EnumSet<SubmitFormActionFlag> flags;

    public SubmitFormAction(@NonNull String uri, @NonNull List<String> fieldNames, @NonNull EnumSet<SubmitFormActionFlag> flags,
                            @Nullable List<Action> subActions) {
        super(subActions);
        this.uri = uri;
        this.fieldNames = new ArrayList<>(fieldNames);
        this.flags = EnumSet.copyOf(flags.isEmpty() ? EnumSet.noneOf(SubmitFormActionFlag.class) : flags);
    }

    @NonNull
    public String getUri() {
        return uri;
    }

    @NonNull
    public List<String> getFieldNames() {
        return fieldNames;
    }

    @NonNull
    public EnumSet<SubmitFormActionFlag> getFlags() {
        return EnumSet.copyOf(flags);
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.SUBMIT_FORM;
    }
}
