package com.prirero.android.lock.event.edit;

import com.prirero.android.lock.data.LockFieldType;

/**
 * Links the preference dialog that changes the event lock code to its presenter.
 */
public interface EditLockContract {

    interface View {

        void clearErrors();

        void hide();

        /**
         * The app lock is on, so the event lock cannot be edited: an alert replaces the fields.
         */
        void showAppLockAlert();

        void showDigitKeyboard();

        /**
         * The field says which input the message belongs to.
         */
        void showError(LockFieldType field, String error);

        void showToastMessage(String message);
    }

    interface UserActionListener {

        /**
         * Gets the raw text of the current code, the new code and its confirmation.
         */
        void savePassword(String oldPassword, String password, String confirmPassword);
    }
}
