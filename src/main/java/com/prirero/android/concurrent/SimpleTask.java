package com.prirero.android.concurrent;

import androidx.annotation.MainThread;
import androidx.annotation.WorkerThread;

/**
 * An {@link AsyncTask} without parameters, progress or result: subclasses implement
 * {@link #doInBackground()} and, if needed, {@link #onSuccess()}.
 */
public abstract class SimpleTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected final Void doInBackground(Void... params) throws Exception {
        doInBackground();
        return null;
    }

    @WorkerThread
    protected abstract void doInBackground() throws Exception;

    @Override
    protected final void onSuccess(Void result) {
        onSuccess();
    }

    @MainThread
    protected void onSuccess() {
    }
}
