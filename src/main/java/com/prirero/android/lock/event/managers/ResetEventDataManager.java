/*
 * Keeps the pending reset code and the remaining attempt count for the event lock in the app's
 * default shared preferences. The reset code is stored as text, written with ResetCodeInfo's
 * toString and read back through its string constructor, and an empty stored value means no code
 * is pending.
 */
package com.prirero.android.lock.event.managers;

import android.preference.PreferenceManager;

import androidx.annotation.Nullable;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.lock.data.ResetCodeInfo;

public class ResetEventDataManager {

	private static final String EVENT_LEFT_ATTEMPTS = "eventLeftAttempts";
	/**
	 * Marks that no attempt count is stored; EventLockManager then falls back to the configured
	 * maximum.
	 */
	public static final int NO_ATTEMPTS = -1;
	private static final String RESET_EVENT_CODE = "resetEventCode";

	public static ResetEventDataManager getInstance() {
		return SingletoneHelper.INSTANCE;
	}

	/**
	 * Writes an empty string instead of removing the key; get treats an empty value as absent, so
	 * isEmpty becomes true.
	 */
	public void clear() {
		PreferenceManager.getDefaultSharedPreferences(PrireRoApplication.getInstance())
				.edit().putString(RESET_EVENT_CODE, "").apply();
	}

	@Nullable public ResetCodeInfo get() {
		String resetEventCode = PreferenceManager
				.getDefaultSharedPreferences(PrireRoApplication.getInstance())
				.getString(RESET_EVENT_CODE, "");
		return resetEventCode.isEmpty() ? null : new ResetCodeInfo(resetEventCode);
	}

	public int getNumOfLeftAttempts() {
		return PreferenceManager
				.getDefaultSharedPreferences(PrireRoApplication.getInstance())
				.getInt(EVENT_LEFT_ATTEMPTS, NO_ATTEMPTS);
	}

	public boolean isEmpty() {
		return get() == null;
	}

	public void resetLeftAttempts() {
		PreferenceManager.getDefaultSharedPreferences(PrireRoApplication.getInstance())
				.edit().putInt(EVENT_LEFT_ATTEMPTS, NO_ATTEMPTS)
				.apply();
	}

	public void save(ResetCodeInfo resetCodeInfo) {
		PreferenceManager.getDefaultSharedPreferences(PrireRoApplication.getInstance())
				.edit().putString(RESET_EVENT_CODE, resetCodeInfo.toString())
				.apply();
	}

	/**
	 * apply updates the in-memory preferences at once and writes to disk in the background, so a
	 * read right after sees the new count.
	 */
	public void saveNumOfLeftAttempts(int attempts) {
		PreferenceManager.getDefaultSharedPreferences(PrireRoApplication.getInstance())
				.edit().putInt(EVENT_LEFT_ATTEMPTS, attempts)
				.apply();
	}

	private ResetEventDataManager() {
	}

	private static class SingletoneHelper {
		private static final ResetEventDataManager INSTANCE = new ResetEventDataManager();
	}
}
