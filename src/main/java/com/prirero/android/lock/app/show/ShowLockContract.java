package com.prirero.android.lock.app.show;

import com.prirero.android.PrireRoActivity;

/**
 * Links the app lock screen, which asks for the code, to its presenter.
 */
public interface ShowLockContract {

    interface View {

        void showPasswordHint(String hint);

        void clearError();

        /**
         * A general alert shown on the lock screen. showError is the message for a wrong code.
         */
        void showAlertText(String alertText);

        void showForgotPasswordText(String text);

        void showEditCodeText(String text);

        void showFingerprintText(String text);

        /**
         * Whether the fingerprint dialog opens by itself when the screen resumes.
         */
        void showFingerprintDialogOnResume(boolean show);

        void showError(String errorText);

        /**
         * After this call the lock screen stops reacting to touches.
         */
        void disableTouchListener();

        /**
         * Plays the closing animations, removes the screen, then calls back with its activity.
         */
        void dismiss(ViewDismissedCallback callback);

        void hidePasswordField();

        /**
         * Leaves only the recovery action in the toolbar menu.
         */
        void setToolbarMenuResetMode();

        void showToastMessage(String message);

        /**
         * Removes the fingerprint option, for example when the device offers none.
         */
        void disableFingerprintAuth();

        void disableRecoverPassword();

        interface ViewDismissedCallback {
            void onDismissed(PrireRoActivity activity);
        }

        interface AnimationEndedCallback {
            void onAnimationEnd();
        }
    }

    interface UserActionListener {

        /**
         * Takes the code exactly as typed. Checking it belongs to the implementation.
         */
        void authenticateWithPassword(String enteredPassword);

        /**
         * A dialog opened from the lock screen (edit or reset) was closed.
         */
        void dialogDismissed();

        /**
         * Tells the presenter that fingerprint authentication can be offered.
         */
        void fingerprintAvailable();

        void loadLockProperties();

        void loadUserDocument();
    }
}
