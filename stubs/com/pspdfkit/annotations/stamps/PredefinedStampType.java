// Stand-in for the PDF SDK's PredefinedStampType, which is not served: only the members the tree calls.
package com.pspdfkit.annotations.stamps;

public enum PredefinedStampType {
    CUSTOM, APPROVED, NOT_APPROVED, DRAFT, FINAL, COMPLETED, CONFIDENTIAL, FOR_PUBLIC_RELEASE, NOT_FOR_PUBLIC_RELEASE, FOR_COMMENT, VOID, PRELIMINARY_RESULTS, INFORMATION_ONLY, ACCEPTED, REJECTED, INITIAL_HERE, SIGN_HERE, WITNESS, REVISED;
}
