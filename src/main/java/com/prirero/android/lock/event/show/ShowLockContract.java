package com.prirero.android.lock.event.show;

import com.prirero.android.PrireRoActivity;

/**
 * Links the event lock screen, which asks for the event's code, to its presenter.
 */
public interface ShowLockContract {

    interface View {

        /**
         * Turns fingerprint authentication off on this screen.
         */
        void disableFingerprintAuth();

        /**
         * Removes the lock screen, then calls back with the activity it was shown in.
         */
        void dismiss(ViewDismissedCallback callback);

        /**
         * Shows a message that is tied to no field.
         */
        void showError(String error);

        /**
         * Whether the fingerprint dialog opens by itself when the screen resumes.
         */
        void showFingerprintDialogOnResume(boolean show);

        void showToastMessage(String message);

        /**
         * Gets the activity the lock screen was shown in, after the screen is removed.
         */
        interface ViewDismissedCallback {
            void onDismissed(PrireRoActivity prireRoActivity);
        }
    }

    interface UserActionListener {

        /**
         * Gets the raw text the user typed.
         */
        void authenticateWithPassword(String password);

        void fingerprintAvailable();

        /**
         * Starts the recovery: a reset token is stored and mailed by an app script.
         */
        void forgotPassword();

        /**
         * Loads the number of attempts left before the lock closes.
         */
        void leftAttempts();

        void loadLockProperties();
    }
}
