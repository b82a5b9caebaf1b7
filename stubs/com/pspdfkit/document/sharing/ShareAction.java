// Stand-in for the PDF SDK's ShareAction, which is not served: only the members the tree calls.
package com.pspdfkit.document.sharing;

import android.content.Intent;

import androidx.annotation.NonNull;

/** The intent action a shared document is sent with. */
public enum ShareAction {
    SEND(Intent.ACTION_SEND), VIEW(Intent.ACTION_VIEW);

    @NonNull private final String intentAction;

    ShareAction(@NonNull String intentAction) {
        this.intentAction = intentAction;
    }

    @NonNull
    public String getIntentAction() {
        return intentAction;
    }
}
