package com.prirero.android.appreload.receivers;

import android.content.Intent;

import com.prirero.android.appreload.BaseAppReloadReceiver;

import java.util.HashMap;

/**
 * Determines what caused a reload and dispatches it to the matching callback
 */
public abstract class AppReloadReceiver extends BaseAppReloadReceiver {

	public AppReloadReceiver() {
		super();
	}

	@Override
	public void handleReloadIntent(Intent intent) {

		// Checked first, so an intent carrying both a changed document and notification data only
		// reaches onDocumentChanged.
		if (isDocumentChanged(intent)) {
			onDocumentChanged(getChangedDocument(intent));
		} else if (isInAppNotificationFired(intent)) {
			onNotificationData(getInAppNotificationName(intent), getInAppNotificationData(intent));
		} else {
			// Reached for intents with neither extra, such as a plain AppReloadIntent.
			onNotify();
		}
	}

	protected abstract void onNotify();

	/**
	 * Default is a no-op, so subclasses that ignore notifications need not override it.
	 */
	protected void onNotificationData(String notificationName, HashMap<String, Object> data) {
	}

	protected abstract void onDocumentChanged(HashMap<String, Object> doc);

}
