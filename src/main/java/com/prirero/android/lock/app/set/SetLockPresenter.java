/*
 * Validates and stores a new app-lock password for the set-lock screen, and fills that screen from
 * the lock settings. Both public actions first fetch LockProperties through a repository callback,
 * so labels and the minimum length come from the current settings. A successful save then resets
 * the remaining-attempt counter, shows a confirmation toast, dismisses the view and hands the host
 * activity to AppLockManager. The manager singletons are fetched in the constructor and can be
 * replaced through the test setters before any action runs.
 */
package com.prirero.android.lock.app.set;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.common.base.Preconditions;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.lock.app.data.AppLockDataRepository;
import com.prirero.android.lock.app.managers.AppLockManager;
import com.prirero.android.lock.app.managers.ResetAppDataManager;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.data.LockFieldType;
import com.prirero.android.lock.data.LockProperties;
import com.prirero.android.lock.data.LockType;

public class SetLockPresenter implements SetLockContract.UserActionListener {

    private TrHelper trHelper;
    private SetLockContract.View newLockView;
    private AppLockManager appLockManager;
    private ResetAppDataManager resetAppDataManager;
    private AppLockDataRepository lockDataRepository;

    private static final String CODE_SAVED_TEXT = "app_lock.message.code_saved";
    private static final String PASSWORD_MIN_LENGTH_TEXT = "app_lock.error.password_length";
    private static final String PASSWORD_EMPTY_TEXT = "app_lock.error.password_empty";
    private static final String PASSWORD_DIFFERENT_TEXT = "app_lock.error.password_different";
    private static final String PASSWORD_TEXT = "app_lock.label.password";
    private static final String PASSWORD_CONFIRM_TEXT = "app_lock.label.password_confirm";

    public SetLockPresenter(@NonNull AppLockDataRepository lockDataRepository,
                            @NonNull SetLockContract.View newLockView) {
        this.lockDataRepository = Preconditions.checkNotNull(lockDataRepository,
                "lockDataRepository cannot be NULL!");
        this.newLockView = Preconditions.checkNotNull(newLockView,
                "newLockView cannot be NULL!");
        // Singletons are looked up here rather than passed in. The two VisibleForTesting setters
        // below can replace the managers after construction, but TrHelper has no setter.
        trHelper = TrHelper.getInstance();
        appLockManager = AppLockManager.getInstance();
        resetAppDataManager = ResetAppDataManager.getInstance();
    }

    @VisibleForTesting
    public void setAppLockManager(AppLockManager appLockManager) {
        this.appLockManager = appLockManager;
    }

    @VisibleForTesting
    public void setResetAppDataManager(ResetAppDataManager resetAppDataManager) {
        this.resetAppDataManager = resetAppDataManager;
    }

    @Override
    public void loadLockProperties() {
        lockDataRepository.getSettings(new AppLockDataRepository.LoadLockPropertiesCallback() {
            @Override
            public void onPropertiesLoaded(LockProperties lockProperties) {
                // The keyboard type is parsed from the stored lock type string. The title and
                // subtitle settings are used as translation keys, not as literal text.
                newLockView.showKeyboard(LockType.fromString(lockProperties.getLockType()));
                newLockView.showTitleText(trHelper.findBundled(lockProperties.getLockTitle()));
                newLockView.showSubtitleText(trHelper.findBundled(lockProperties.getLockSubtitle()));
                newLockView.showPasswordHint(trHelper.findBundled(PASSWORD_TEXT));
                newLockView.showPasswordConfirmHint(trHelper.findBundled(PASSWORD_CONFIRM_TEXT));
            }
        });
    }

    @Override
    public void savePassword(String password, String confirmPassword) {
        lockDataRepository.getSettings(new AppLockDataRepository.LoadLockPropertiesCallback() {
            @Override
            public void onPropertiesLoaded(LockProperties lockProperties) {
                int minLength = lockProperties.getMinLength();
                // errorMessage doubles as the "any error" flag. Each failed check overwrites it
                // with its message, so saving happens only when it is still empty after all
                // checks.
                String errorMessage = "";
                // Errors from a previous attempt are cleared first, so only this attempt's
                // failures stay visible.
                newLockView.clearErrors();
                // password must be non-null because isEmpty and length are called on it.
                // confirmPassword may be null, since equals then returns false and the mismatch
                // error is shown.
                if (password.isEmpty()) {
                    errorMessage = trHelper.findBundled(PASSWORD_EMPTY_TEXT);
                    newLockView.showError(LockFieldType.PASSWORD, errorMessage);
                }
                if (!password.equals(confirmPassword)) {
                    errorMessage = trHelper.findBundled(PASSWORD_DIFFERENT_TEXT);
                    newLockView.showError(LockFieldType.CONFIRM_PASSWORD, errorMessage);
                }
                // All three checks run, so one input can raise several errors. With minLength 4,
                // an empty password gets the empty error and then the length error on the same
                // field. With minLength 4, "abc" confirmed as "abc" fails only this check and is
                // not saved.
                if (password.length() < minLength) {
                    errorMessage = trHelper.findBundledAndFormat(PASSWORD_MIN_LENGTH_TEXT, minLength);
                    newLockView.showError(LockFieldType.PASSWORD, errorMessage);
                }
                if (errorMessage.isEmpty()) {
                    LockData lockData = new LockData(password);
                    lockDataRepository.saveUserData(lockData, new AppLockDataRepository.SaveLockDataCallback() {
                        @Override
                        public void onLockDataSaved() {
                            /** Reset number of attempts */
                            resetAppDataManager.resetLeftAttempts();

                            newLockView.showToastMessage(trHelper.findBundled(CODE_SAVED_TEXT));
                            newLockView.dismiss(new SetLockContract.View.ViewDismissedCallback() {
                                @Override
                                public void onDismissed(PrireRoActivity activity) {
                                    appLockManager.onSetLockDismissed(activity);
                                }
                            });
                        }
                    });
                }
            }
        });
    }
}
