/*
 * Saves state into a Bundle and reports whether restoring it succeeded.
 */
package com.pspdfkit.framework;

import android.os.Bundle;

import androidx.annotation.NonNull;

public interface FragmentStateCallback {
    void onSaveState(@NonNull Bundle state);

    boolean onRestoreState(@NonNull Bundle state);
}
