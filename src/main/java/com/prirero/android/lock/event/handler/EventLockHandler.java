/*
 * Process-wide singleton that decides whether a lock command reaches EventLockManager. An OK or
 * cancelled activity result raises a flag that blocks lock requests until the activity stops and
 * clears it, so coming back from another activity does not bring up the lock.
 */
package com.prirero.android.lock.event.handler;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.prirero.android.lock.data.LockCommand;
import com.prirero.android.lock.event.managers.EventLockManager;

public class EventLockHandler implements EventLockCallback {

	/**
	 * Set only by OK or cancelled results; any other result code leaves it unchanged.
	 */
	private boolean isOnActivityResult;

	public static EventLockHandler getInstance() {
		return SingletoneHelper.INSTANCE;
	}

	@Override public void onActivityResult(int requestCode, int resultCode) {
		if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
			isOnActivityResult = true;
		}
	}

	@Override public void onActivityStopped() {
		isOnActivityResult = false;
	}

	@Override public void onLockCommandRequested(@NonNull LockCommand lockCommand, @NonNull FragmentManager fragmentManager) {
		if (!isOnActivityResult) {
			EventLockManager.getInstance().fetchLockCommand(lockCommand, fragmentManager);
		}
	}

	private EventLockHandler() {
	}

	private static class SingletoneHelper {
		private static final EventLockHandler INSTANCE = new EventLockHandler();
	}
}
