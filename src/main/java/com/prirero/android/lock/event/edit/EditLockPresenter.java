/*
 * Presenter for changing the event lock code. It checks the old, new and confirm values against
 * the stored code and the settings' minimum length, reports each failed rule to the view, and
 * saves only when no rule failed. On construction it tells the view whether to show the app-lock
 * alert and the digit keyboard, so the view must accept those calls while it is still being built.
 */
package com.prirero.android.lock.event.edit;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.common.base.Preconditions;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.lock.app.managers.AppLockManager;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.data.LockFieldType;
import com.prirero.android.lock.data.LockProperties;
import com.prirero.android.lock.data.LockType;
import com.prirero.android.lock.event.data.LockDataRepository;

public class EditLockPresenter implements EditLockContract.UserActionListener {

    private static final String PASSWORD_EMPTY_TEXT = "event_lock.error.password_empty";
    private static final String PASSWORD_MIN_LENGTH_TEXT = "event_lock.error.password_length";
    private static final String PASSWORD_OLD_WRONG_TEXT = "event_lock.error.old_password_wrong";
    private static final String PASSWORD_NEW_OLD_SAME_TEXT = "event_lock.error.same_old_password";
    private static final String PASSWORD_DIFFERENT_TEXT = "event_lock.error.password_different";
    private static final String CODE_SAVED_TEXT = "event_lock.message.code_saved";

    /**
     * Singletons read at field initialization, before the constructor body calls
     * showAppLockAlertEventually.
     */
    private AppLockManager appLockManager = AppLockManager.getInstance();
    private TrHelper trHelper = TrHelper.getInstance();

    @NonNull
    private LockDataRepository lockDataRepository;

    @NonNull
    private EditLockContract.View editView;

    public EditLockPresenter(@NonNull LockDataRepository lockDataRepository, @NonNull EditLockContract.View editView) {
        this.lockDataRepository = Preconditions.checkNotNull(lockDataRepository, "lockDataRepository is NULL!");
        this.editView = Preconditions.checkNotNull(editView, "EditView is NULL!");

        showAppLockAlertEventually();
        setKeyboardType();
    }

    @Override
    public void savePassword(String oldPassword, String password, String confirmPassword) {

        // A null from either getter becomes a NullPointerException with the given message; for
        // example, the service returns null lock data when the local database read fails.
        LockProperties eventLockSettings = Preconditions.checkNotNull(lockDataRepository.getSettings(), "LockProperties cannot be NULL!");
        LockData currentLockData = Preconditions.checkNotNull(lockDataRepository.getUserData(), "LockData cannot be NULL!");
        String currentPassword = currentLockData.getLockPassword();
        int minimalPasswordLength = eventLockSettings.getMinLength();
        // Every rule is checked, not only the first, and each failure overwrites errorMessage; the
        // save happens only if it is still empty at the end.
        String errorMessage = "";

        // Clears the previous attempt's errors before this attempt reports its own.
        editView.clearErrors();

        if (!currentPassword.equals(oldPassword)) {
            errorMessage = trHelper.find(PASSWORD_OLD_WRONG_TEXT);
            editView.showError(LockFieldType.OLD_PASSWORD, errorMessage);
        }

        if (password.isEmpty()) {
            errorMessage = trHelper.find(PASSWORD_EMPTY_TEXT);
            editView.showError(LockFieldType.PASSWORD, errorMessage);
        }

        if (!password.equals(confirmPassword)) {
            errorMessage = trHelper.find(PASSWORD_DIFFERENT_TEXT);
            editView.showError(LockFieldType.CONFIRM_PASSWORD, errorMessage);
        }

        // Example: with a minimum of 4 and the new code "12", length 2 < 4 fails here. With a
        // minimum above zero, an empty code fails both this check and the emptiness check, and
        // this message replaces the emptiness one on the same field.
        if (password.length() < minimalPasswordLength) {
            errorMessage = trHelper.findAndFormat(PASSWORD_MIN_LENGTH_TEXT, minimalPasswordLength);
            editView.showError(LockFieldType.PASSWORD, errorMessage);
        }

        // This compares against the typed old code, not the stored one, so it can fire even when
        // the old code was wrong.
        if (password.equals(oldPassword)) {
            errorMessage = trHelper.find(PASSWORD_NEW_OLD_SAME_TEXT);
            editView.showError(LockFieldType.PASSWORD, errorMessage);
        }

        if (errorMessage.isEmpty()) {
            LockData newLockData = new LockData(password);

            // Hiding the view and showing the toast happen only in the save callback; if the save
            // fails, neither is done.
            lockDataRepository.saveUserData(newLockData, new LockDataRepository.SaveLockDataCallback() {
                @Override
                public void onLockDataSaved() {
                    editView.hide();
                    editView.showToastMessage(trHelper.find(CODE_SAVED_TEXT));
                }
            });
        }
    }

    @VisibleForTesting
    public void setKeyboardType() {
        LockProperties lockProperties = lockDataRepository.getSettings();
        // getSettings may return null; in that case the text keyboard is kept.
        if (lockProperties != null && LockType.fromString(lockProperties.getLockType()).equals(LockType.PIN)) {
            editView.showDigitKeyboard();
        }
    }

    @VisibleForTesting
    public void setTrHelper(TrHelper trHelper) {
        this.trHelper = trHelper;
    }

    @VisibleForTesting
    public void showAppLockAlertEventually() {
        if (appLockManager.isLockEnabled()) {
            editView.showAppLockAlert();
        }
    }
}
