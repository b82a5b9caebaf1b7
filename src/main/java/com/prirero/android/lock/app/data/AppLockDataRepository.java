/*
 * Declares access to app-lock settings and the user's lock data; loads and saves answer through
 * the nested single-method callbacks, while getUserData returns directly and may give null.
 */
package com.prirero.android.lock.app.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.data.LockProperties;

public interface AppLockDataRepository {

    void getSettings(LoadLockPropertiesCallback loadLockPropertiesCallback);

    @Nullable LockData getUserData();

    void refreshData();

    void saveUserData(@NonNull LockData lockData, @NonNull SaveLockDataCallback saveLockDataCallback);

    interface LoadLockPropertiesCallback {
        void onPropertiesLoaded(LockProperties lockProperties);
    }

    interface SaveLockDataCallback {
        void onLockDataSaved();
    }
}
