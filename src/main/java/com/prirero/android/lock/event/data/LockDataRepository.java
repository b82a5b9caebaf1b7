/*
 * Contract for reading lock settings and the user's lock data, clearing cached settings, and
 * saving new lock data with a completion callback. Both getters may return null.
 */
package com.prirero.android.lock.event.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.data.LockProperties;

public interface LockDataRepository {

    @Nullable
    LockProperties getSettings();

    @Nullable
    LockData getUserData();

    void refreshData();

    /**
     * This callback is executed when the lock data has been saved.
     */
    interface SaveLockDataCallback {
        void onLockDataSaved();
    }

    void saveUserData(@NonNull LockData userData, @NonNull SaveLockDataCallback saveUserDataCallback);
}
