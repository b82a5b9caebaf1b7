/*
 * Repository that forwards lock reads and saves to a LockDataServiceApi and adapts the service's
 * save callback to the repository's. Settings come from cachedLockProperties when it is non-null,
 * and from the service otherwise.
 */
package com.prirero.android.lock.event.data;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.data.LockProperties;

public class InDbLockRepository implements LockDataRepository{

    private final LockDataServiceApi lockDataServiceApi;
    /**
     * Cleared by refreshData; while it is null, getSettings asks the service on every call.
     */
    private LockProperties cachedLockProperties;

    public InDbLockRepository(@NonNull LockDataServiceApi lockDataServiceApi) {
        this.lockDataServiceApi = Preconditions.checkNotNull(lockDataServiceApi);
    }

    @Override
    public LockProperties getSettings() {
        if (cachedLockProperties == null) {
            return lockDataServiceApi.getLockSettingsData();
        }
        return cachedLockProperties;
    }

    @Override
    public LockData getUserData() {
        return lockDataServiceApi.getLockData();
    }

    @Override
    public void refreshData() {
        cachedLockProperties = null;
    }

    @Override
    public void saveUserData(@NonNull LockData userData, @NonNull final SaveLockDataCallback saveLockDataCallback) {
        Preconditions.checkNotNull(userData);
        // Wraps the caller's callback so that the service's onSaved becomes onLockDataSaved;
        // nothing is reported if the service never calls back.
        lockDataServiceApi.saveLockData(userData, new LockDataServiceApi.LockDataServiceCallback<LockData>() {
            @Override
            public void onSaved() {
                saveLockDataCallback.onLockDataSaved();
            }
        });
    }
}
