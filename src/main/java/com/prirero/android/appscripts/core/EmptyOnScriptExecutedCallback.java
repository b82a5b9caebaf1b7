/*
 * Callback that only logs the outcome for the script path given at construction: a warning with
 * the message for a non-null error, nothing for a null error, and a debug line on success,
 * ignoring the result.
 */
package com.prirero.android.appscripts.core;

import timber.log.Timber;

public class EmptyOnScriptExecutedCallback implements OnScriptExecutedCallBack {

    private String scriptPath;

    public EmptyOnScriptExecutedCallback(String script) {
        scriptPath = script;
    }

    @Override
    public void onErrorResult(Throwable error) {
        if (error != null) {
            Timber.w("AS at path: (" + scriptPath + ") threw an error: " + error.getMessage());
        }
    }

    @Override
    public void onSuccessResult(Object result) {
        Timber.d("AS at path: (" + scriptPath + ") executed successfully.");
    }
}
