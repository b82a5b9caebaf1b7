package com.prirero.android.appreload.receivers;

import android.content.Intent;

import com.prirero.android.appreload.BaseAppReloadReceiver;

/**
 * Triggers a reload for every received intent, whatever caused it; unlike
 * {@link AppReloadReceiver} it does not tell document changes and notifications apart.
 */
public abstract class SimpleAppReloadReceiver extends BaseAppReloadReceiver {

	public SimpleAppReloadReceiver() {
		super();
	}

	@Override
	public void handleReloadIntent(Intent intent) {
		// The intent is never read: every delivery triggers exactly one reload.
		onReloadTriggered();
	}

	protected abstract void onReloadTriggered();
}
