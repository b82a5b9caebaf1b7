// Stand-in for the PDF SDK's NativeJSVirtualMachine, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** The JavaScript engine of the core. It is not there: scripts are not run. */
public final class NativeJSVirtualMachine {
    @Nullable private final String bundlePath;

    private NativeJSVirtualMachine(@Nullable String bundlePath) {
        this.bundlePath = bundlePath;
    }

    @NonNull
    public static NativeJSVirtualMachine create(@Nullable String bundlePath) {
        return new NativeJSVirtualMachine(bundlePath);
    }

    /** Reports that scripts can't run. */
    @NonNull
    public NativeJSResult executeScript(@NonNull String script) {
        return new NativeJSResult(new NativeJSResult.NativeJSError("JavaScript is not available: the PDF core is not there."));
    }
}
