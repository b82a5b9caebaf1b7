package com.prirero.android.functions;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import timber.log.Timber;

/**
 * Stands for a uri that names no known function: executing it does nothing but log the uri.
 */
public class EmptyFunction extends PrireRoFunction {

    protected static final String TAG = EmptyFunction.class.getSimpleName();

    @Override
    public void execute(@Nullable Fragment fragment) {
        // Only logs and never throws, so a caller with an unknown uri carries on. A null mUri
        // prints as "null".
        Timber.w("No function to execute for uri: " + mUri);
    }
}
