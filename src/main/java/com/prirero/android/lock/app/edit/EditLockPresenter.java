/*
 * Drives the change-password screen. loadProperties fetches the lock settings from the repository,
 * shows the translated labels and picks a keyboard for the lock type. savePassword checks the old,
 * new and confirmed passwords and stores the new one only if every check passes. Both methods
 * share lockProp, so savePassword depends on the settings callback (or setLockProp) having run
 * first. A wrong old password uses up one of the attempts kept by ResetAppDataManager, and the
 * view is hidden when none remain.
 */
package com.prirero.android.lock.app.edit;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.common.base.Preconditions;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.lock.app.data.AppLockDataRepository;
import com.prirero.android.lock.app.managers.ResetAppDataManager;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.data.LockFieldType;
import com.prirero.android.lock.data.LockProperties;
import com.prirero.android.lock.data.LockType;

public class EditLockPresenter implements EditLockContract.UserActionListener {

    private static final String SUBTITLE_TEXT = "app_lock.label.subtitle";
    private static final String PASSWORD_OLD_HINT_TEXT = "app_lock.label.old_password";
    private static final String PASSWORD_NEW_HINT_TEXT = "app_lock.label.new_password";
    private static final String PASSWORD_CONFIRM_HINT_TEXT = "app_lock.label.confirm_new_password";
    private static final String TITLE_TEXT = "app_lock.label.change_password";
    private static final String CODE_SAVED_TEXT = "app_lock.message.code_saved";
    public static final String PASSWORD_OLD_WRONG_TEXT = "app_lock.error.old_password_wrong";
    public static final String PASSWORD_NEW_OLD_SAME_TEXT = "app_lock.error.same_old_password";
    public static final String PASSWORD_EMPTY_TEXT = "app_lock.error.password_empty";
    public static final String PASSWORD_MIN_LENGTH_TEXT = "app_lock.error.password_length";
    public static final String PASSWORD_DIFFERENT_TEXT = "app_lock.error.password_different";
    /**
     * Remaining wrong-old-password attempts. It is reloaded from ResetAppDataManager at the start
     * of each savePassword call and written back after each decrement.
     */
    private int leftNumOfAttempts;

    private TrHelper trHelper = TrHelper.getInstance();

    private ResetAppDataManager resetAppDataManager = ResetAppDataManager.getInstance();

    @NonNull
    private EditLockContract.View editView;

    @NonNull
    private AppLockDataRepository lockDataRepository;

    private LockProperties lockProp;

    public EditLockPresenter(@NonNull AppLockDataRepository lockDataRepository, @NonNull EditLockContract.View editView) {

        this.lockDataRepository = Preconditions.checkNotNull(lockDataRepository, "LockDataRepository is NULL!");
        this.editView = Preconditions.checkNotNull(editView, "EditView is NULL!");
    }

    @Override
    public void loadProperties() {

        lockDataRepository.getSettings(new AppLockDataRepository.LoadLockPropertiesCallback() {

            @Override
            public void onPropertiesLoaded(LockProperties props) {

                // Stored before setKeyboardType runs, because that method reads this field and
                // fails its null check if it is still empty.
                lockProp = props;
                setKeyboardType();
            }
        });

        // Labels are set right after the settings are requested, without waiting for the callback.
        editView.showTitle(trHelper.findBundled(TITLE_TEXT));
        editView.showSubtitle(trHelper.findBundled(SUBTITLE_TEXT));
        editView.showOldPasswordHint(trHelper.findBundled(PASSWORD_OLD_HINT_TEXT));
        editView.showNewPasswordHint(trHelper.findBundled(PASSWORD_NEW_HINT_TEXT));
        editView.showConfirmNewPasswordHint(trHelper.findBundled(PASSWORD_CONFIRM_HINT_TEXT));
    }

    private void setKeyboardType() {

        Preconditions.checkNotNull(lockProp, "AppLockProperties is NULL!");
        editView.showKeyboard(LockType.fromString(lockProp.getLockType()));
    }

    @Override
    public void savePassword(String oldPassword, String password, String confirmPassword) {

        // The null check throws when no user data is stored. The current password is compared with
        // both the typed old password and the new one.
        String currentPassword = Preconditions.checkNotNull(lockDataRepository.getUserData(), "LockData cannot be NULL!").getLockPassword();
        int minLength = lockProp.getMinLength();
        // Each failed check overwrites this message, so it is still empty only if every check
        // passed. Afterwards only its emptiness matters.
        String errorMessage = "";

        editView.clearErrors();
        // Refreshes the attempt count before the old-password check can decrement it.
        leftAttempts();

        // All checks run independently, so one submission can mark several fields at once.
        if (!currentPassword.equals(oldPassword)) {

            // Example: with 3 attempts left, a wrong old password leaves 2, saves 2 and shows the
            // error formatted with 2.
            decreaseLeftAttempts();
            hideDialogIfNoAttemptsLeft();
            errorMessage = trHelper.findBundledAndFormat(PASSWORD_OLD_WRONG_TEXT, leftNumOfAttempts);
            editView.showError(LockFieldType.OLD_PASSWORD, errorMessage);
        }

        if (password.isEmpty()) {
            errorMessage = trHelper.findBundled(PASSWORD_EMPTY_TEXT);
            editView.showError(LockFieldType.PASSWORD, errorMessage);
        }

        if (!password.equals(confirmPassword)) {
            errorMessage = trHelper.findBundled(PASSWORD_DIFFERENT_TEXT);
            editView.showError(LockFieldType.CONFIRM_PASSWORD, errorMessage);
        }

        // Example: with minLength 4, the new password "12" fails here even when it matches the
        // confirmation. An empty password also lands here whenever minLength is above 0, so
        // showError is called twice for PASSWORD.
        if (password.length() < minLength) {
            errorMessage = trHelper.findBundledAndFormat(PASSWORD_MIN_LENGTH_TEXT, minLength);
            editView.showError(LockFieldType.PASSWORD, errorMessage);
        }

        if (password.equals(currentPassword)) {
            errorMessage = trHelper.findBundled(PASSWORD_NEW_OLD_SAME_TEXT);
            editView.showError(LockFieldType.PASSWORD, errorMessage);
        }

        if (errorMessage.isEmpty()) {
            // A successful change restores the full attempt allowance before the new data is
            // saved.
            resetAppDataManager.resetLeftAttempts();
            final LockData data = new LockData(password);

            lockDataRepository.saveUserData(data, new AppLockDataRepository.SaveLockDataCallback() {

                @Override
                public void onLockDataSaved() {

                    // Hiding the view and the confirmation toast wait for the repository's save
                    // callback.
                    editView.hide();
                    editView.showToastMessage(trHelper.findBundled(CODE_SAVED_TEXT));
                }
            });
        }
    }

    private void hideDialogIfNoAttemptsLeft() {

        if (leftNumOfAttempts == 0) {
            editView.hide();
        }
    }

    private void decreaseLeftAttempts() {

        leftNumOfAttempts--;
        resetAppDataManager.saveNumOfLeftAttempts(leftNumOfAttempts);
    }

    private void leftAttempts() {

        // A stored -1 means no count has been saved yet, so the limit comes from lockProp.
        // Example: stored -1 with max 5 gives 5; stored 2 gives 2.
        leftNumOfAttempts = resetAppDataManager.getNumOfLeftAttempts() == -1 ? lockProp.getMaxFailedAttempts() : resetAppDataManager.getNumOfLeftAttempts();
    }

    /**
     * Lets tests supply properties without going through loadProperties.
     */
    @VisibleForTesting
    public void setLockProp(LockProperties lockProp) {
        this.lockProp = lockProp;
    }

    @VisibleForTesting
    public void setResetAppDataManager(ResetAppDataManager resetAppDataManager) {
        this.resetAppDataManager = resetAppDataManager;
    }
}
