/*
 * Abstract callback for results deserialized to a requested type. Loaders in this package call the
 * package-private `handleTypedSource` and `handleError`, both of which catch and log exceptions
 * from subclass code. Subclasses implement `onTypedSourceLoaded` and may override either `onError`
 * form; by default the one-argument form calls the no-argument one.
 */
package com.prirero.android.models.ds;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.utils.PrireRoLog;

public abstract class TypedSourceConsumer<T> {

/**
 * Create it as an anonymous subclass, for example `new ResultType<List<Foo>>() {}`, so the generic
 * argument is kept for Jackson.
 */
public static class ResultType<T> extends TypeReference<T> {}

protected static final String TAG = TypedSourceConsumer.class.getSimpleName();

public abstract void onTypedSourceLoaded(@Nullable T items);

// needed to wrap ignored throwables from onTypedSourceLoaded(T items)
@CallSuper
void handleTypedSource(T items) {
    try {
        onTypedSourceLoaded(items);
    } catch (Exception e) {
        PrireRoLog.e(TAG, "Error at processing of typed source: [1543]", e);
    }
}

/**
 * Like `SourceConsumer`, the error chain ends in the no-argument no-op, so overriding either form
 * is enough.
 */
protected void onError(Throwable ex) {
    onError();
}

protected void onError() {
    // do nothing
}

private void toastErrorIfDebug() {
    if (PrireRoLog.isShowAppLogs()) {
        ErrorUiNotifier.toast(1541, "general.operation_failed");
    }
}

/**
 * The order is log, report, debug toast, then the subclass's `onError`. A throw from the subclass
 * is logged with its own code.
 */
void handleError(Throwable ex) {
    try {
        PrireRoLog.e(TAG, "Error at loading typed source: [1541]", ex);
        ReportingUtils.logHandledException(ex);
        toastErrorIfDebug();
        onError(ex);
    } catch (Exception e) {
        PrireRoLog.e(TAG, "Error at processing typed source's loading error: [1545]", e);
    }
}

}
