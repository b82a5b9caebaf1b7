/*
 * Package-private contract for the event lock: showing the set or enter dialog from a command,
 * asking whether the lock is enabled, set or visible, and handling reset intents.
 */
package com.prirero.android.lock.event.managers;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.prirero.android.intents.ResetEventLockIntent;
import com.prirero.android.lock.data.LockCommand;

interface EventLock {

	void fetchLockCommand(@NonNull LockCommand lockCommand, @NonNull FragmentManager fragmentManager);

	boolean isLockEnabled();

	boolean isLockSet();

	boolean isLockVisible(@NonNull FragmentManager fragmentManager);

	void resetLockCode(@NonNull ResetEventLockIntent resetEventLockIntent, @NonNull FragmentManager fragmentManager);
}
