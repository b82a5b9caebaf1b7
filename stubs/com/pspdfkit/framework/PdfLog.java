// Stand-in for the PDF SDK's PdfLog, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Log output of the PDF SDK (document and annotation events), through Logger. */
public final class PdfLog {
    private PdfLog() {
    }

    public static void log(int priority, @NonNull String tag, @Nullable String message, @Nullable Object... args) {
        Logger.write(priority, tag, null, message, args);
    }

    public static void logEvent(int priority, @NonNull String tag, @Nullable String message, @Nullable Object... args) {
        Logger.write(priority, tag, null, message, args);
    }

    public static void logEvent(int priority, @NonNull String tag, @Nullable Throwable throwable, @Nullable String message, @Nullable Object... args) {
        Logger.write(priority, tag, throwable, message, args);
    }
}
