/*
 * Adapts a JS completion callback with (error, result) arguments into calls on an
 * OnScriptExecutedCallBack. onDone decides between the error and success paths. Each handle method
 * builds the value and hands a Runnable to a Threader, which decides the thread the adaptee runs
 * on. The default threader runs the Runnable inline on the caller's thread.
 */
package com.prirero.android.appscripts.core;

import androidx.annotation.NonNull;

public class JsDoneToJavaCallBack {
    protected final OnScriptExecutedCallBack adapteeCallBack;
    protected final Threader threader;

    public JsDoneToJavaCallBack(OnScriptExecutedCallBack adapteeCallBack) {
        this(adapteeCallBack, DefaultThreader.getInstance());
    }

    public JsDoneToJavaCallBack(OnScriptExecutedCallBack adapteeCallBack, Threader threader) {
        this.adapteeCallBack = adapteeCallBack;
        this.threader = threader;
    }

    @NonNull protected JsEngine<?, ?> getJsEngine() {
        return JsEngine.getInstance();
    }

    public void handleErrorResult(final Object errorResult) {
        // A JS error value that is not a Throwable, such as a string or object, is wrapped in
        // ErrorResultException so the adaptee always receives a Throwable.
        final Throwable jsError = errorResult instanceof Throwable ? (Throwable) errorResult :
                new ErrorResultException(errorResult);

        threader.execute(new Runnable() {
            @Override public void run() {
                adapteeCallBack.onErrorResult(jsError);
            }
        });
    }

    public void handleSuccessResult(final Object res) {
        threader.execute(new Runnable() {
            @Override public void run() {
                adapteeCallBack.onSuccessResult(res);
            }
        });
    }

    protected boolean isUndefined(Object obj) {
        return getJsEngine().isUndefined(obj);
    }

    public final void onDone(Object[] onDoneArgs) {
        // Node-style check: onDone([undefined, 5]) and onDone([null, 5]) both succeed with 5, and
        // onDone([]) succeeds with null.
        if (onDoneArgs.length > 0 && onDoneArgs[0] != null && !this.isUndefined(onDoneArgs[0])) {
            // Got error result
            this.handleErrorResult(onDoneArgs[0]);
        } else {
            // No error result, run success
            final Object resultObj = onDoneArgs.length > 1 && !this.isUndefined(onDoneArgs[1]) ? onDoneArgs[1] : null;

            this.handleSuccessResult(resultObj);
        }
    }

    public static class DefaultThreader implements Threader {

        private static final DefaultThreader instance = new DefaultThreader();

        public static DefaultThreader getInstance() {
            return instance;
        }

        private DefaultThreader() {
        }

        @Override public void execute(Runnable runnable) {
            runnable.run();
        }
    }

    public interface Threader {

        void execute(Runnable runnable);
    }
}
