// Stand-in for the PDF SDK's NativePrintProcessor, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

import androidx.annotation.NonNull;

/** Writes printable output. Without the core it reports an error and finishes. */
public final class NativePrintProcessor {
    private NativePrintProcessor() {
    }

    public static void asyncGenerateToDataSink(@NonNull NativePrintConfiguration configuration,
                                               @NonNull NativeProcessorDelegate delegate,
                                               @NonNull NativeDataSink dataSink) {
        delegate.error(NativeProcessorErrorType.UNKNOWN, "The PDF core is not available.");
        dataSink.finish();
    }
}
