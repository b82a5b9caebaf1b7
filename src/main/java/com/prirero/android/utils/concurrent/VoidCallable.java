/*
 * Adapts a void task to Callable<Void>: call runs voidCall, returns null and lets its exceptions
 * pass through.
 */
package com.prirero.android.utils.concurrent;

import android.annotation.TargetApi;
import android.os.Build;

import java.util.concurrent.Callable;

@TargetApi(Build.VERSION_CODES.N)
public interface VoidCallable extends Callable<Void> {
    @Override
    default Void call() throws Exception {
        voidCall();
        return null;
    }

    void voidCall() throws Exception;
}
