// Stand-in for the PDF SDK's UriAction, which is not served: only the members the tree calls.
package com.pspdfkit.annotations.actions;

import androidx.annotation.Nullable;

/** Opens a URI. */
public class UriAction extends Action {
    @Nullable private final String uri;

    public UriAction(@Nullable String uri) {
        super(null);
        this.uri = uri;
    }

    @Nullable
    public String getUri() {
        return uri;
    }

    @Override
    public ActionType getType() {
        return ActionType.URI;
    }
}
