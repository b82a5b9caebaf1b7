// Stand-in for the PDF SDK's Logger, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

/** Log output of the PDF SDK, through android.util.Log. Priorities above ASSERT count as ASSERT. */
public final class Logger {
    private Logger() {
    }

    static String format(@Nullable String message, @Nullable Object... args) {
        if (message == null) {
            return "";
        }
        if (args == null || args.length == 0) {
            return message;
        }
        try {
            return String.format(Locale.US, message, args);
        } catch (RuntimeException e) {
            return message;
        }
    }

    static void write(int priority, @NonNull String tag, @Nullable Throwable throwable, @Nullable String message, @Nullable Object... args) {
        int level = Math.max(Log.VERBOSE, Math.min(Log.ASSERT, priority));
        String text = format(message, args);
        if (throwable != null) {
            text = text.isEmpty() ? Log.getStackTraceString(throwable) : text + "\n" + Log.getStackTraceString(throwable);
        }
        Log.println(level, tag, text);
    }

    public static void log(int priority, @NonNull String tag, @Nullable String message, @Nullable Object... args) {
        write(priority, tag, null, message, args);
    }

    public static void log(int priority, @NonNull String tag, @Nullable Throwable throwable, @Nullable String message, @Nullable Object... args) {
        write(priority, tag, throwable, message, args);
    }

    public static void logMessage(int priority, @NonNull String tag, @Nullable String message) {
        write(priority, tag, null, message);
    }

    public static void warn(@NonNull String tag, @Nullable String message) {
        write(Log.WARN, tag, null, message);
    }
}
