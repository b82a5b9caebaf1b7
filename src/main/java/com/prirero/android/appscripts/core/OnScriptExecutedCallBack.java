package com.prirero.android.appscripts.core;

/**
 * Receives the outcome of one script run: either the error it threw or the result it passed to
 * its done callback (null when it passed none).
 */
public interface OnScriptExecutedCallBack {

    void onErrorResult(Throwable error);

    /**
     * A null result means the script passed nothing; it does not mean failure.
     */
    void onSuccessResult(Object result);
}
