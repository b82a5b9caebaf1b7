// Stand-in for the PDF SDK's PdfLogger, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Log output of the PDF SDK (page layout), through Logger. */
public final class PdfLogger {
    private PdfLogger() {
    }

    public static void log(int priority, @NonNull String tag, @Nullable String message, @Nullable Object... args) {
        Logger.write(priority, tag, null, message, args);
    }
}
