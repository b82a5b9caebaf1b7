/*
 * Handler that fires once the update delay ends and calls onDelayFinished on its issuer, holding
 * the issuer weakly so a pending message does not keep it alive.
 */
package com.prirero.android.appreload.receivers.delayed;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

class DelayedUpdateHandler extends Handler {

	/**
	 * Length of the window after an update during which further reloads are postponed: 5000 ms.
	 */
	protected static final long UI_UPDATING_DELAY = TimeUnit.SECONDS.toMillis(5);
	/**
	 * Message code that issueUpdateDelay tests with hasMessages, so at most one delay is pending.
	 */
	protected static final int DELAY_UPDATE = 0;

	final WeakReference<UpdateDelayIssuer> delayedAppReloadReceiverRef;

	public DelayedUpdateHandler(UpdateDelayIssuer delayedAppReloadReceiver) {
		delayedAppReloadReceiverRef = new WeakReference<UpdateDelayIssuer>(delayedAppReloadReceiver);
	}

	@Override
	public void handleMessage(Message msg) {
		UpdateDelayIssuer delayedAppReloadReceiver = delayedAppReloadReceiverRef.get();
		// If the issuer has been collected, the message is dropped and no reload runs.
		if (delayedAppReloadReceiver != null) {
			delayedAppReloadReceiver.onDelayFinished();
		}
	}
}
