package com.prirero.android.lock.event.set;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.lock.data.LockFieldType;

/**
 * Links the screen where a new event lock code is chosen to its presenter.
 */
public interface SetLockContract {

    interface View {

        /**
         * Removes the errors shown on the fields.
         */
        void clearErrors();

        /**
         * Removes the screen, then calls back with the activity it was shown in.
         */
        void dismiss(ViewDismissedCallback viewDismissedCallback);

        /**
         * Marks the given field with the message.
         */
        void showError(LockFieldType lockFieldType, String error);

        void showToastMessage(String message);

        /**
         * Gets the activity the screen was shown in, once the screen has been removed.
         */
        interface ViewDismissedCallback {
            void onDismissed(PrireRoActivity activity);
        }
    }

    interface UserActionListener {

        /**
         * Takes the raw text of both fields; checking them belongs to the implementation.
         */
        void savePassword(String password, String passwordConfirmation);
    }
}
