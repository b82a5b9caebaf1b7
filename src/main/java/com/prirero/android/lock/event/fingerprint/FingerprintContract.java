/*
 * Contract between the fingerprint dialog and its presenter: the View takes the crypto object,
 * shows or hides itself and exposes its parent fragment, and the listener hears of a successful
 * match.
 */
package com.prirero.android.lock.event.fingerprint;

import android.hardware.fingerprint.FingerprintManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public interface FingerprintContract {

    interface View {

        void setCryptoObject(FingerprintManager.CryptoObject cryptoObject);

        void show(FragmentManager fragmentManager);

        void hide();

        @Nullable Fragment getParentView();
    }

    interface UserActionListener {
        void fingerprintAuthSuccess();
    }

}
