/*
 * Contract for the app lock manager. It loads and caches lock properties and shows the lock or
 * set-lock screen through a fragment manager. It reports whether a lock is enabled, set or
 * visible, and resets the code from a reset intent. Listeners are notified when lock screens are
 * dismissed.
 */
package com.prirero.android.lock.app.managers;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.intents.ResetAppLockIntent;
import com.prirero.android.lock.app.data.AppLockDataRepository;
import com.prirero.android.lock.data.LockCommand;
import com.prirero.android.lock.data.LockProperties;

public interface AppLock {

    void fetchLockCommand(@NonNull LockCommand lockCommand, @NonNull FragmentManager fragmentManager);

    @NonNull
    LockProperties getProperties();

    void init();

    void loadLockProperties(@NonNull AppLockDataRepository.LoadLockPropertiesCallback loadLockPropertiesCallback);

    void registerSetLockDismissedListener(@NonNull SetLockDismissedListener setLockDismissedListener);

    boolean isLockVisible(@NonNull FragmentManager fragmentManager);

    boolean isLockSet();

    boolean isLockEnabled();

    void resetLockCode(@NonNull ResetAppLockIntent resetAppLockIntent, @NonNull FragmentManager fragmentManager);

    interface LockListener {

        void onLockDismissed(@NonNull PrireRoActivity prireRoActivity);

        void onSetLockDismissed(@NonNull PrireRoActivity prireRoActivity);

    }

    /**
     * Single-callback listener, registered through registerSetLockDismissedListener, for the
     * moment the set-lock screen closes.
     */
    interface SetLockDismissedListener {

        void onSetLockDismissed();

    }

}
