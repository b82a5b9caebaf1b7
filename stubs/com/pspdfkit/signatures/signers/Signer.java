// Stand-in for the PDF SDK's Signer, which is not served: only the members the tree calls.
package com.pspdfkit.signatures.signers;

import androidx.annotation.NonNull;

/** Someone who can sign documents, shown by name in the signer list. */
public abstract class Signer {
    @NonNull private final String displayName;

    protected Signer(@NonNull String displayName) {
        this.displayName = displayName;
    }

    @NonNull
    public String getDisplayName() {
        return displayName;
    }
}
