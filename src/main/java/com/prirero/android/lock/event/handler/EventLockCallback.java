/*
 * Callbacks through which activity lifecycle events and lock-command requests reach the event
 * lock, so activity results can decide when lock screens appear.
 */
package com.prirero.android.lock.event.handler;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.prirero.android.lock.data.LockCommand;

public interface EventLockCallback {
    void onActivityResult(int requestCode, int result);

    void onActivityStopped();

    void onLockCommandRequested(@NonNull LockCommand lockCommand, @NonNull FragmentManager fragmentManager);
}
