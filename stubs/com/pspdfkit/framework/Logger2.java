// Stand-in for the PDF SDK's Logger2, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Log output of the PDF SDK (second entry point), through Logger. */
public final class Logger2 {
    private Logger2() {
    }

    public static void log(int priority, @NonNull String tag, @Nullable String message, @Nullable Object... args) {
        Logger.write(priority, tag, null, message, args);
    }

    public static void log(int priority, @NonNull String tag, @Nullable Throwable throwable, @Nullable String message, @Nullable Object... args) {
        Logger.write(priority, tag, throwable, message, args);
    }

    public static void error(int priority, @NonNull String tag, @Nullable Throwable throwable, @Nullable String message, @Nullable Object... args) {
        Logger.write(priority < 0 ? android.util.Log.ERROR : priority, tag, throwable, message, args);
    }

    public static void e(int priority, @NonNull String tag, @Nullable Throwable throwable, @Nullable String message, @Nullable Object... args) {
        Logger.write(android.util.Log.ERROR, tag, throwable, message, args);
    }

    public static void w(int priority, @NonNull String tag, @Nullable String message, @Nullable Object... args) {
        Logger.write(android.util.Log.WARN, tag, null, message, args);
    }

    public static void logError(int priority, @NonNull String tag, @Nullable String message, @Nullable Object... args) {
        Logger.write(android.util.Log.ERROR, tag, null, message, args);
    }

    public static void logError(int priority, @NonNull String tag, @Nullable Throwable throwable, @Nullable String message, @Nullable Object... args) {
        Logger.write(android.util.Log.ERROR, tag, throwable, message, args);
    }

    public static void logException(int priority, @NonNull String tag, @Nullable Throwable throwable, @Nullable String message, @Nullable Object... args) {
        Logger.write(android.util.Log.ERROR, tag, throwable, message, args);
    }

    public static void logMessage(int priority, @NonNull String tag, @Nullable String message) {
        Logger.write(priority, tag, null, message);
    }

    public static void logWarning(int priority, @NonNull String tag, @Nullable String message, @Nullable Object... args) {
        Logger.write(android.util.Log.WARN, tag, null, message, args);
    }
}
