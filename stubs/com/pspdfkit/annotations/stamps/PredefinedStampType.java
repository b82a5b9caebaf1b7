// Stand-in for the PDF SDK's PredefinedStampType, which is not served: only the members the tree calls.
package com.pspdfkit.annotations.stamps;

import androidx.annotation.NonNull;

/** The standard stamps, with the title they show. */
public enum PredefinedStampType {
    CUSTOM("Custom"),
    APPROVED("Approved"),
    NOT_APPROVED("Not Approved"),
    DRAFT("Draft"),
    FINAL("Final"),
    COMPLETED("Completed"),
    CONFIDENTIAL("Confidential"),
    FOR_PUBLIC_RELEASE("For Public Release"),
    NOT_FOR_PUBLIC_RELEASE("Not For Public Release"),
    FOR_COMMENT("For Comment"),
    VOID("Void"),
    PRELIMINARY_RESULTS("Preliminary Results"),
    INFORMATION_ONLY("Information Only"),
    ACCEPTED("Accepted"),
    REJECTED("Rejected"),
    INITIAL_HERE("Initial Here"),
    SIGN_HERE("Sign Here"),
    WITNESS("Witness"),
    REVISED("Revised");

    @NonNull final String title;

    PredefinedStampType(@NonNull String title) {
        this.title = title;
    }
}
