/*
 * Defines the fingerprint dialog's view operations (showing, hiding, receiving a crypto object,
 * reaching its parent fragment) and the single success action its presenter handles.
 */
package com.prirero.android.lock.app.fingerprint;

import android.hardware.fingerprint.FingerprintManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public interface FingerprintContract {

    interface View {

        void hide();

        void show(FragmentManager fm);

        void setCryptoObject(FingerprintManager.CryptoObject cryptoObject);

        @Nullable
        Fragment getParentView();
    }

    interface UserActionListener {

        void fingerprintAuthSuccess();
    }
}
