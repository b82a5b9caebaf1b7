package com.prirero.android.appreload.receivers.delayed;

import android.content.Intent;

/**
 * Triggers a reload for each received intent.
 * Intents received during the 5 second period after a reload are not processed separately;
 * a single reload is triggered once that interval has passed.
 */
public abstract class SimpleDelayedAppReloadReceiver extends DelayedBaseAppReloadReceiver implements UpdateDelayIssuer {

	public SimpleDelayedAppReloadReceiver() {
		super();
	}

	@Override
	public void handleReloadIntent(Intent intent) {
		// At most one reload per window; intents inside it collapse into one delayed reload.
		if (!shouldDelayUpdate()) {
			onReloadTriggered();
            markUpdateAsDone();
        } else {
			issueUpdateDelay();
		}
	}

	protected abstract void onReloadTriggered();

	@Override
	public void onDelayFinished() {
		// Reloads even when only one intent arrived during the window.
		onReloadTriggered();
        markUpdateAsDone();
    }
}
