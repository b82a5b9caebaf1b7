/*
 * Callback for untyped item lists: implementers supply only `onSourceLoaded`, and every default
 * method delegates to `SourceConsumerDefaults`.
 */
package com.prirero.android.models.ds;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Map;

public interface SourceConsumer {

String TAG = createTag();

static String createTag() {
    return SourceConsumer.class.getSimpleName();
}

void onSourceLoaded(@NonNull List<Map<String, Object>> items);

/**
 * `onError(Throwable)` falls back to this no-argument form, so overriding either one is enough.
 */
default void onError() {
    SourceConsumerDefaults.onError(this);
}
default void onError(Throwable ex) {
    SourceConsumerDefaults.onError(this, ex);
}

default void handleError(Throwable error) {
    SourceConsumerDefaults.handleError(this, error);
}

default void toastErrorIfDebug() {
    SourceConsumerDefaults.toastErrorIfDebug(this);
}

default void handleSource(List<Map<String, Object>> items) {
    SourceConsumerDefaults.handleSource(this, items);
}

}
