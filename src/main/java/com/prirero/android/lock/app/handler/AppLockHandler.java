/*
 * Decides when to show the lock screen as activities start and stop. Stopping saves a time label.
 * A later start loads the lock settings and, if the lock is enabled and set, shows the lock when
 * no label exists or when the label exceeds the configured expiration. A start that follows an OK
 * or cancelled activity result skips this check, until the next stop clears the flag. Multi-window
 * changes always run the check.
 */
package com.prirero.android.lock.app.handler;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.google.common.base.Preconditions;
import com.prirero.android.helpers.TimeHelper;
import com.prirero.android.lock.app.data.AppLockDataRepository;
import com.prirero.android.lock.app.managers.AppLockManager;
import com.prirero.android.lock.data.LockCommand;
import com.prirero.android.lock.data.LockProperties;

public class AppLockHandler implements AppLockCallback {

    private static final String TIME_HELPER_LABEL = "appLockTime";
    private static final int TIME_HELPER_LABEL_NOT_FOUND = -1;
    private static final int MILLIS_PER_MINUTE = 1000 * 60;

    /**
     * Set by an OK or cancelled result and cleared on stop; while it is true, starts do not show
     * the lock.
     */
    private boolean isOnActivityResult;

    private AppLockHandler() {
    }

    public static AppLockHandler getInstance() {
        return SingletoneHelper.INSTANCE;
    }

    @Override
    public void onActivityStarted(@NonNull FragmentManager fragmentManager) {
        Preconditions.checkNotNull(fragmentManager, "FragmentManager cannot be NULL!");
        if(!isOnActivityResult) {
            fetchShowLockCommand(fragmentManager);
        }
    }

    @Override
    public void onActivityStopped() {
        TimeHelper.saveTimeLabel(TIME_HELPER_LABEL);
        isOnActivityResult = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode) {
        if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
            isOnActivityResult = true;
        }
    }

    @Override
    public void onMultiWindowModeChanged(@NonNull FragmentManager fragmentManager) {
        Preconditions.checkNotNull(fragmentManager, "FragmentManager cannot be NULL!");
        fetchShowLockCommand(fragmentManager);
    }

    private void fetchShowLockCommand(FragmentManager fragmentManager) {
        AppLockManager appLockManager = AppLockManager.getInstance();

        appLockManager.loadLockProperties(new AppLockDataRepository.LoadLockPropertiesCallback() {
            @Override
            public void onPropertiesLoaded(@NonNull LockProperties properties) {

                if (appLockManager.isLockEnabled() && appLockManager.isLockSet()) {

                    // The label is fetched only when the lock is enabled and set; otherwise this
                    // call is never reached.
                    long timeLabel = TimeHelper.removeTimeLabel(TIME_HELPER_LABEL);

                    // TimeHelper.removeTimeLabel returns -1 if the label wasn't found
                    if (timeLabel == TIME_HELPER_LABEL_NOT_FOUND || timeLabel > (appLockManager.getProperties().getExpirationTime() * MILLIS_PER_MINUTE)) {
                        appLockManager.fetchLockCommand(LockCommand.SHOW_LOCK, fragmentManager);
                        return;
                    }
                }
            }
        });
    }

    /**
     * Holder class: the instance is created when this class is first initialized, which happens on
     * the first getInstance call.
     */
    private static class SingletoneHelper {
        private static final AppLockHandler INSTANCE = new AppLockHandler();
    }
}
