/*
 * Defines the two sides of the edit-lock screen: View covers what the presenter can show, namely
 * texts, hints, keyboard type, per-field errors, toasts and closing, and UserActionListener
 * receives the screen's requests to load properties and to save the old, new and confirmed values.
 */
package com.prirero.android.lock.app.edit;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

import com.prirero.android.lock.data.LockFieldType;
import com.prirero.android.lock.data.LockType;

public interface EditLockContract {
    interface View {
        void setOnDismissListener(@NonNull DialogInterface.OnDismissListener dismissListener);

        void showTitle(String title);

        void showSubtitle(String subtitle);

        void showOldPasswordHint(String oldPasswordHint);

        void showNewPasswordHint(String newPasswordHint);

        void showConfirmNewPasswordHint(String confirmNewPasswordHint);

        void clearErrors();

        void showKeyboard(LockType lockType);

        void showError(LockFieldType errorFor, String errorMessage);

        void showToastMessage(String message);

        void hide();
    }

    interface UserActionListener {
        void loadProperties();

        void savePassword(String oldPin, String newPin, String confirmPin);
    }
}
