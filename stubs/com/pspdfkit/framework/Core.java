// Stand-in for the PDF SDK's Core, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

/** The PDF core's entry point: only its licence features are asked for (none are licensed). */
public final class Core {
    private Core() {
    }

    @NonNull
    public static Analytics.LicenseFeatures getLicenseFeatures() {
        return Analytics.getLicenseFeatures();
    }
}
