/*
 * Tracks when the last reload was delivered and decides whether a new intent falls inside the
 * delay window after it. When it does, a message is posted to a lazily created handler so that
 * onDelayFinished runs once the window ends. Subclasses must call markUpdateAsDone after each
 * delivery, or the window never moves.
 */
package com.prirero.android.appreload.receivers.delayed;

import android.os.Handler;
import android.os.SystemClock;

import com.prirero.android.appreload.BaseAppReloadReceiver;

public abstract class DelayedBaseAppReloadReceiver extends BaseAppReloadReceiver implements UpdateDelayIssuer {

	private Handler delayHandler;
	/**
	 * Uptime in milliseconds of the last delivered update; it starts at zero, so the first intent
	 * is delayed only if uptime is at most 5000 ms.
	 */
	private long lastUpdateTime;

	public DelayedBaseAppReloadReceiver() {
		super();
	}

	protected boolean shouldDelayUpdate() {
		// The end time is inclusive: an intent at exactly lastUpdateTime + 5000 is still delayed.
		return SystemClock.uptimeMillis() <= getEndOfDelayInterval();
	}

	private long getEndOfDelayInterval() {
		return lastUpdateTime + DelayedUpdateHandler.UI_UPDATING_DELAY;
	}

    @Override
	public void issueUpdateDelay() {
		if (!getDelayHandler().hasMessages(DelayedUpdateHandler.DELAY_UPDATE)) {
			getDelayHandler().sendEmptyMessageDelayed(DelayedUpdateHandler.DELAY_UPDATE, getDelayFromNow());
		}
	}

	/**
	 * Example: last update at 10000 ms and now 12000 ms gives max(15000, 12000) - 12000 = 3000 ms.
	 */
	private long getDelayFromNow() {
		long now = SystemClock.uptimeMillis();
		// remaining time until the end of the delay interval, or zero if it has passed
		return Math.max(getEndOfDelayInterval(), now) - now;
	}

	private Handler getDelayHandler() {
		if (delayHandler == null) {
			// Created on first use, so it binds to the Looper of the thread that first issues a
			// delay.
			delayHandler = new DelayedUpdateHandler(this);
		}
		return delayHandler;
	}

    protected void markUpdateAsDone() {
        lastUpdateTime = SystemClock.uptimeMillis();
    }
}
