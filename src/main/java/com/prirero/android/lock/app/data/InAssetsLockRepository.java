/*
 * Wraps the lock service and caches the settings in memory after the first load, while user lock
 * data passes straight through to the service uncached. The first getSettings call asks the
 * service; later calls answer synchronously from the cache until refreshData clears it.
 */
package com.prirero.android.lock.app.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Preconditions;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.data.LockProperties;

public class InAssetsLockRepository implements AppLockDataRepository {
    private final AppLockDataServiceApi appLockDataServiceApi;
    private LockProperties cachedLockProperties;

    public InAssetsLockRepository(@NonNull AppLockDataServiceApi appLockDataServiceApi) {
        this.appLockDataServiceApi = Preconditions.checkNotNull(appLockDataServiceApi);
    }

    @Nullable
    @Override
    public void getSettings(final LoadLockPropertiesCallback loadLockPropertiesCallback) {
        // Calls made before the first load has answered each start their own service load, because
        // the cache is only filled in onLoaded.
        if (cachedLockProperties == null) {
            appLockDataServiceApi.getLockSettingsData(new AppLockDataServiceApi.LockDataServiceCallback<LockProperties>() {
              @Override
              public void onLoaded(LockProperties lockProperties) {
                // Stored before notifying the caller, so a getSettings call from inside that
                // callback already hits the cache.
                cachedLockProperties = lockProperties;
                loadLockPropertiesCallback.onPropertiesLoaded(lockProperties);
              }

              // A settings load has no use for the save notification.
              @Override
              public void onSaved() {
              }
            });
        } else {
            loadLockPropertiesCallback.onPropertiesLoaded(cachedLockProperties);
        }
    }

    @Nullable
    @Override
    public LockData getUserData() {
      return appLockDataServiceApi.getLockData();
    }

    @Override
    public void refreshData() {
        cachedLockProperties = null;
    }

    @Override
    public void saveUserData(@NonNull LockData lockData, @NonNull final SaveLockDataCallback saveLockDataCallback) {
      appLockDataServiceApi.saveLockData(lockData, new AppLockDataServiceApi.LockDataServiceCallback<LockData>() {
        @Override
        public void onSaved() {
          saveLockDataCallback.onLockDataSaved();
        }

        @Override
        public void onLoaded(LockData lockData) {
        }
      });
    }
}
