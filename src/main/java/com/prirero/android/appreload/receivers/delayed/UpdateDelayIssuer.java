package com.prirero.android.appreload.receivers.delayed;

/**
 * A receiver that can postpone an update: issueUpdateDelay schedules one pending flush at the end
 * of the current delay window, and onDelayFinished is called by DelayedUpdateHandler when it is
 * due.
 */
public interface UpdateDelayIssuer {

	void issueUpdateDelay();

	/**
	 * Runs when the delay window ends; the pending update is flushed here.
	 */
	void onDelayFinished();
}
