package com.prirero.android.lock.app.reset;

/**
 * Links the dialog that mails a reset token for the app lock to its presenter.
 */
public interface ResetLockContract {

    interface View {

        void hide();

        void showMessageText(String message);

        void showTitleText(String text);

        void showToastMessage(String message);
    }

    interface UserActionListener {

        /**
         * The user document holds the accounts the reset mail goes to.
         */
        void loadUserDocument();

        void loadViewText();

        void sendResetEmail();
    }
}
