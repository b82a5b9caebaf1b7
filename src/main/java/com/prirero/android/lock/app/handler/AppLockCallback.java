/*
 * Lifecycle hooks an activity forwards to the app lock so that it can decide when to show the lock
 * screen.
 */
package com.prirero.android.lock.app.handler;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

public interface AppLockCallback {

    void onActivityStarted(@NonNull FragmentManager fragmentManager);

    void onActivityStopped();

    void onActivityResult(int requestCode, int resultCode);

    void onMultiWindowModeChanged(@NonNull FragmentManager fragmentManager);

}
