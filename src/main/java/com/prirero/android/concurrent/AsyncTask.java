package com.prirero.android.concurrent;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.MainThread;
import androidx.annotation.WorkerThread;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

/**
 * The app's own background task: {@link #doInBackground} runs on an executor of
 * {@link ThreadManager} (or a given one) and may throw; its outcome is delivered on the main
 * thread to {@link #onSuccess}, {@link #onError} or, for a cancelled task, {@link #onCancelled}.
 * A task can be executed only once.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    private enum Status {
        PENDING,
        RUNNING,
        FINISHED
    }

    /**
     * Created lazily under the class lock; the main looper can be reached from any thread.
     */
    private static Handler mainHandler;

    /**
     * Kept apart from status, so a task can be cancelled before it has been executed.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    private volatile Status status = Status.PENDING;
    /**
     * Null until executeOnExecutor builds it, so cancel must cope with its absence.
     */
    private volatile FutureTask<Result> future;

    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Runs on the main thread before the background work starts.
     */
    @MainThread
    protected void onPreExecute() {
    }

    @WorkerThread
    protected abstract Result doInBackground(Params... params) throws Exception;

    @MainThread
    protected void onProgressUpdate(Progress... values) {
    }

    /**
     * Runs on the main thread with the result of a task that ended normally and was not
     * cancelled.
     */
    @MainThread
    protected void onSuccess(Result result) {
    }

    /**
     * Runs on the main thread with what doInBackground threw, unless the task was cancelled.
     */
    @MainThread
    protected void onError(Throwable e) {
        Timber.e(e);
    }

    /**
     * Runs on the main thread instead of onSuccess / onError once the task was cancelled.
     */
    @MainThread
    protected void onCancelled() {
    }

    /**
     * Posts values to {@link #onProgressUpdate} on the main thread, unless the task was
     * cancelled.
     */
    @WorkerThread
    protected final void publishProgress(final Progress... values) {
        if (!isCancelled()) {
            runOnMainThread(() -> onProgressUpdate(values));
        }
    }

    /**
     * Marks the task as cancelled; with mayInterruptIfRunning a running doInBackground is
     * interrupted. Returns false if the task had already finished or was cancelled before.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        // compareAndSet makes only the first cancel return true. Once finish has run, cancelling
        // no longer has any effect.
        if (status == Status.FINISHED || !cancelled.compareAndSet(false, true)) {
            return false;
        }
        // Read once, since the field may be set by another thread.
        FutureTask<Result> f = future;
        if (f != null) {
            f.cancel(mayInterruptIfRunning);
        }
        return true;
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * Runs the task on the shared pool of {@link ThreadManager}.
     */
    @MainThread
    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(ThreadManager.getPoolExecutor(), params);
    }

    /**
     * Runs the task on the serial executor, after every task queued there before.
     */
    @MainThread
    public final AsyncTask<Params, Progress, Result> executeSerial(Params... params) {
        return executeOnExecutor(ThreadManager.getSerialExecutor(), params);
    }

    /**
     * Runs the task on the executor reserved for Couchbase Lite work.
     */
    @MainThread
    public final AsyncTask<Params, Progress, Result> executeForCbl(Params... params) {
        return executeOnExecutor(ThreadManager.getCblExecutor(), params);
    }

    @MainThread
    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, final Params... params) {
        // Only one caller can move the task from PENDING to RUNNING. A second execute throws.
        synchronized (this) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task: the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task: the task has already been executed "
                            + "(a task can be executed only once)");
                default:
                    status = Status.RUNNING;
            }
        }

        onPreExecute();

        // Runs on the executor thread. Whatever doInBackground throws ends up in an
        // ExecutionException.
        final Callable<Result> worker = () -> doInBackground(params);
        future = new FutureTask<Result>(worker) {
            @Override
            protected void done() {
                // done also runs when the future is cancelled, on the thread that cancels it.
                Result result = null;
                Throwable error = null;
                try {
                    result = get();
                } catch (CancellationException e) {
                    error = e;
                } catch (ExecutionException e) {
                    // Unwraps the exception so onError gets what doInBackground threw.
                    error = e.getCause() != null ? e.getCause() : e;
                } catch (InterruptedException e) {
                    error = e;
                }
                postResult(result, error);
            }
        };
        // The future is assigned before this check, so a cancel racing with execute is never lost.
        // A cancelled future does nothing when run, but it still posts onCancelled.
        if (cancelled.get()) {
            future.cancel(false);
        }
        executor.execute(future);
        return this;
    }

    private void postResult(final Result result, final Throwable error) {
        runOnMainThread(() -> finish(result, error));
    }

    private void finish(Result result, Throwable error) {
        // Set before the callbacks, so a cancel from inside them returns false.
        status = Status.FINISHED;
        // Cancellation is checked at delivery time: a cancel made after the work ended but before
        // this ran still gives onCancelled.
        if (isCancelled()) {
            onCancelled();
        } else if (error != null) {
            onError(error);
        } else {
            onSuccess(result);
        }
    }

    private static void runOnMainThread(Runnable runnable) {
        // Always posted, also from the main thread, so callbacks never run inside the caller.
        getMainHandler().post(runnable);
    }
}
