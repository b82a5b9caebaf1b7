package com.prirero.android.lock.app.set;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.lock.data.LockFieldType;
import com.prirero.android.lock.data.LockType;

/**
 * Links the screen where a new app lock code is chosen to its presenter.
 */
public interface SetLockContract {

    interface View {

        void clearErrors();

        /**
         * Plays the closing animations, removes the screen, then calls back with its activity.
         */
        void dismiss(ViewDismissedCallback callback);

        /**
         * The message is shown on the field named by lockFieldType. clearErrors removes it again.
         */
        void showError(LockFieldType lockFieldType, String message);

        /**
         * The keyboard shown depends on the kind of lock being set.
         */
        void showKeyboard(LockType lockType);

        void showPasswordConfirmHint(String message);

        void showPasswordHint(String message);

        void showSubtitleText(String message);

        void showTitleText(String message);

        void showToastMessage(String message);

        /**
         * Receives the hosting activity only after the screen is gone, so the screen is no longer
         * available here.
         */
        interface ViewDismissedCallback {
            void onDismissed(PrireRoActivity activity);
        }

        /**
         * Called once a closing animation has finished.
         */
        interface AnimationEndedCallback {
            void onAnimationEnd();
        }
    }

    interface UserActionListener {

        void loadLockProperties();

        /**
         * Takes the raw text of both fields; checking them belongs to the implementation.
         */
        void savePassword(String password, String confirmPassword);
    }
}
