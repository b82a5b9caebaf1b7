/*
 * Exposes the event lock to scripts. The state queries go straight to the event lock manager. lock
 * and setNewLock run on the script workers and ask the lock handler to show the lock or set-lock
 * screen once an activity is visible. lock also stores the script callback in a static field so
 * host code can reach it through getWrongPasswordPendingFunction; each call to lock replaces the
 * one stored before.
 */
package com.prirero.android.appscripts.core.context;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.appscripts.core.jscallback.AsFunction;
import com.prirero.android.appscripts.core.jscallback.pending.AsPendingFunction;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.lock.data.LockCommand;
import com.prirero.android.lock.event.handler.EventLockHandler;
import com.prirero.android.lock.event.managers.EventLockManager;

public class AsLock extends JsAwareObject {
	private static final long serialVersionUID = -5104417877883751605L;
	// Hold the closure method from Js in order to call it back from the host app
	private static AsPendingFunction wrongPasswordPendingFunction;

	/**
	 * This is never assigned after being declared, so every callback receives null as its error
	 * argument.
	 */
	private Object error = null;

	@Nullable
	public static AsPendingFunction getWrongPasswordPendingFunction() {
		return wrongPasswordPendingFunction;
	}

	public boolean isLockScreenShown() {
		FragmentManager fragmentManager = PrireRoApplication.getInstance().getJsFragmentManager();
		// Returns false while no fragment manager is available.
		return fragmentManager != null && EventLockManager.getInstance().isLockVisible(fragmentManager);
	}

	public boolean isLockEnabled() {
		return EventLockManager.getInstance().isLockEnabled();
	}

	public boolean isLockSet() {
		return EventLockManager.getInstance().isLockSet();
	}

	public void setNewLock(AsFunction cb) {
		// The callback result only says that the request was made; it carries no outcome from the
		// lock screen.
		executeAppScriptsWorkers(() -> {
			showNewLock();
			return toArray(error);
		}, cb);
	}

	public int remainingAttempts() {
		return EventLockManager.getInstance().getNumOfLeftAttempts();
	}

	public void lock(AsFunction cb) {
		// Add a pending function that will be called when pass is entered wrong
		wrongPasswordPendingFunction = toPendingFunction(cb);
		executeAppScriptsWorkers(() -> {
			showLock();
			return toArray(error);
		}, cb);
	}

	private void showLock() {
		// The command is deferred until an activity is visible, and that activity's fragment
		// manager is handed to the handler.
		AppHelper.INSTANCE.onActivityVisible(fragmentManager -> EventLockHandler.getInstance().onLockCommandRequested(LockCommand.SHOW_LOCK, fragmentManager));
	}

	private void showNewLock() {
		AppHelper.INSTANCE.onActivityVisible(fragmentManager -> EventLockHandler.getInstance().onLockCommandRequested(LockCommand.SHOW_SET_LOCK, fragmentManager));
	}
}
