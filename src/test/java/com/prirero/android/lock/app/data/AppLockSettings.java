package com.prirero.android.lock.app.data;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.TimeHelper;
import com.prirero.android.lock.app.managers.AppLockManager;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.data.LockProperties;
import com.prirero.android.utils.ObjectMapperFactory;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The app lock's settings source with the lock switched on: the shipped app_lock.json, read as the
 * app reads it, with "enabled" true and the given changes; user data stays where the app keeps it.
 * The repository and manager singletons outlive a test, so both are pointed at the new source.
 */
public final class AppLockSettings {

    private AppLockSettings() {
    }

    @SuppressWarnings("unchecked")
    public static void enable(Map<String, Object> changes) throws Exception {
        // The asset is read through the app's object mapper, so the values are the same ones the
        // app gets from the shipped file.
        Map<String, Object> data = ObjectMapperFactory.getObjectMapper().readValue(
                PrireRoApplication.getInstance().getAssets().open("app_lock.json"), Map.class);
        data.put("enabled", true);
        // Applied after "enabled", so a change that sets "enabled" itself wins over the true put
        // just above.
        data.putAll(changes);
        LockProperties properties = new LockProperties(data);
        AppLockDataServiceApiImpl stored = new AppLockDataServiceApiImpl();
        // Settings always come from the fixed properties, while lock data is saved and read
        // through a regular implementation, so user data stays where the app keeps it.
        AppLockDataServiceApi source = new AppLockDataServiceApi() {
            @Override
            public void getLockSettingsData(LockDataServiceCallback<LockProperties> callback) {
                callback.onLoaded(properties);
            }

            @Override
            public void saveLockData(LockData lockData, LockDataServiceCallback<LockData> callback) {
                stored.saveLockData(lockData, callback);
            }

            @Override
            public LockData getLockData() {
                return stored.getLockData();
            }
        };
        // The app's own load from its start lands first, so it can't overwrite these settings.
        Field loaded = AppLockManager.class.getDeclaredField("appLockProp");
        loaded.setAccessible(true);
        // The main looper is idled up to 200 times, 25 ms apart (about 5 seconds), so the load
        // from the app's start can post its result first.
        for (int i = 0; i < 200 && loaded.get(AppLockManager.getInstance()) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        set(AppLockDataRepositories.class, null, "appLockDataRepository", new InAssetsLockRepository(source));
        set(AppLockManager.class, AppLockManager.getInstance(), "appLockProp", null);
        // Runs only after the repository has been swapped and appLockProp cleared, so what it
        // loads comes from the source above.
        AppLockManager.getInstance().init();
        // The background clock's label of an earlier test's last stop, from before this test's clock.
        TimeHelper.removeTimeLabel("appLockTime");
    }

    /**
     * Pass null as owner for a static field.
     */
    private static void set(Class<?> type, Object owner, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
