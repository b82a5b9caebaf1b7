/*
 * Adapts LocalDbTask to work with no input and no result: the final overrides forward to a
 * no-argument doInBackground and an optional no-argument onSuccess hook.
 */
package com.prirero.android.tasks;

public abstract class SimpleLocalDbTask extends LocalDbTask<Void, Void, Void> {

    @Override
    protected final Void doInBackground(Void... voids) throws Exception {
        doInBackground();
        return null;
    }

    @Override
    protected final void onSuccess(Void aVoid) {
        onSuccess();
    }

    protected abstract void doInBackground() throws Exception;

    protected void onSuccess() {
    }
}
