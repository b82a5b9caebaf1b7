/*
 * Holds the static bodies behind `SourceConsumer`'s default methods. `handleError` logs, reports,
 * may toast and then calls `onError(Throwable)`, which by default ends in the no-op `onError()`.
 * `handleError` and `handleSource` catch exceptions thrown by consumer code and log them, so those
 * exceptions stop here instead of propagating back to the loader's callbacks.
 */
package com.prirero.android.models.ds;

import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.utils.PrireRoLog;

import java.util.List;
import java.util.Map;

public final class SourceConsumerDefaults {

private SourceConsumerDefaults() {
    //no instance
}

public static void handleError(SourceConsumer sourceConsumer, Throwable error) {
    try {
        PrireRoLog.e(SourceConsumer.TAG, "Error at loading source: [1540]", error);
        ReportingUtils.logHandledException(error);
        sourceConsumer.toastErrorIfDebug();
        // `onError` is called last, so logging and reporting still happen when the consumer's own
        // handler throws.
        sourceConsumer.onError(error);
    } catch (Exception e) {
        PrireRoLog.e(SourceConsumer.TAG, "Error at processing source items' loading error: [1544]", e);
    }
}

public static void handleSource(SourceConsumer sourceConsumer, List<Map<String, Object>> items) {
    try {
        sourceConsumer.onSourceLoaded(items);
    } catch (Exception e) {
        PrireRoLog.e(SourceConsumer.TAG, "Error at processing of source items: [1542]", e);
    }
}

public static void onError(SourceConsumer sourceConsumer, Throwable ex) {
    sourceConsumer.onError();
}

/**
 * This no-op is the end of the default error chain.
 */
public static void onError(SourceConsumer sourceConsumer) {
    // just ignore
}

public static void toastErrorIfDebug(SourceConsumer sourceConsumer) {
    // The toast appears only when app logs are enabled.
    if (PrireRoLog.isShowAppLogs()) {
        ErrorUiNotifier.toast(1540, "general.operation_failed");
    }
}

}
