/*
 * Base broadcast receiver that hands every received intent to one abstract handler and offers
 * helpers to read the extras the reload intents carry.
 */
package com.prirero.android.appreload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public abstract class BaseAppReloadReceiver extends BroadcastReceiver {

	public BaseAppReloadReceiver() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		handleReloadIntent(intent);
	}

	public abstract void handleReloadIntent(Intent intent);

	@SuppressWarnings("unchecked")
	protected HashMap<String, Object> getInAppNotificationData(Intent intent) {
		// Returns null when the extra is missing; the cast fails if a non-map was stored under
		// "data".
		return (HashMap<String, Object>) intent.getSerializableExtra("data");
	}

	@SuppressWarnings("unchecked")
	protected HashMap<String, Object> getChangedDocument(Intent intent) {
		return (HashMap<String, Object>) intent.getSerializableExtra("changed_doc");
	}

	/**
	 * The action string is the notification name because InAppNotificationIntent passes the name
	 * as its action.
	 */
	protected String getInAppNotificationName(Intent intent) {
		return intent.getAction();
	}

	/**
	 * Tests the same "data" extra as getInAppNotificationData, so a notification sent with a null
	 * map counts as not fired.
	 */
	protected boolean isInAppNotificationFired(Intent intent) {
		return intent.getSerializableExtra("data") != null;
	}

	protected boolean isDocumentChanged(Intent intent) {
		return intent.getStringExtra("changed_doc_id") != null;
	}

}
