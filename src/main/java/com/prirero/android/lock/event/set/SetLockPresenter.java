/*
 * Validates the two entries for a new lock code against the repository's lock settings; when every
 * check passes, it saves the code and closes the view. Errors are reported to the view field by
 * field. On a successful save, the callback posts to the main thread: it shows a confirmation
 * toast, dismisses the view, and then marks the lock dismissed for the host activity.
 * EventLockManager and TrHelper come from their singletons but can be swapped through the test
 * setters.
 */
package com.prirero.android.lock.event.set;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.common.base.Preconditions;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.data.LockFieldType;
import com.prirero.android.lock.data.LockProperties;
import com.prirero.android.lock.event.data.LockDataRepository;
import com.prirero.android.lock.event.managers.EventLockManager;

public class SetLockPresenter implements SetLockContract.UserActionListener {

    private static final String PASSWORD_EMPTY_TEXT = "event_lock.error.password_empty";
    private static final String PASSWORD_DIFFERENT_TEXT = "event_lock.error.password_different";
    private static final String PASSWORD_MIN_LENGTH_TEXT = "event_lock.error.password_length";
    private static final String CODE_SAVED_TEXT = "event_lock.message.code_saved";
    SetLockContract.View newLockView;
    private LockDataRepository lockDataRepository;
    EventLockManager eventLockManager;
    TrHelper trHelper;

    public SetLockPresenter(@NonNull LockDataRepository lockDataRepository, @NonNull SetLockContract.View newLockView) {
        this.eventLockManager = EventLockManager.getInstance();
        this.trHelper = TrHelper.getInstance();
        this.lockDataRepository = Preconditions.checkNotNull(lockDataRepository, "lockDataRepository cannot be NULL!");
        this.newLockView = Preconditions.checkNotNull(newLockView, "newLockView cannot be NULL!");
    }

    @Override
    public void savePassword(String password, String passwordConfirmation) {
        // Settings are read on every call, so the minimum length follows the repository's current
        // state.
        final LockProperties lockProperties = Preconditions.checkNotNull(lockDataRepository.getSettings(), "LockProperties cannot be NULL!");
        final int minLengthPassword = lockProperties.getMinLength();
        // Errors are cleared first, and the checks do not stop early, so one input can raise
        // several errors. Example: "" and "x" with minimum 4 gives the empty error on PASSWORD,
        // then the mismatch on CONFIRM_PASSWORD, then the length message, which replaces the empty
        // one on PASSWORD.
        newLockView.clearErrors();
        String passwordError = "";
        if (password.isEmpty()) {
            passwordError = trHelper.find(PASSWORD_EMPTY_TEXT);
            newLockView.showError(LockFieldType.PASSWORD, passwordError);
        }
        if (!password.equals(passwordConfirmation)) {
            passwordError = trHelper.find(PASSWORD_DIFFERENT_TEXT);
            newLockView.showError(LockFieldType.CONFIRM_PASSWORD, passwordError);
        }
        if (password.length() < minLengthPassword) {
            passwordError = trHelper.findAndFormat(PASSWORD_MIN_LENGTH_TEXT, minLengthPassword);
            newLockView.showError(LockFieldType.PASSWORD, passwordError);
        }
        // passwordError holds the last message set by a failing check, so it stays empty only when
        // no check failed.
        if (passwordError.isEmpty()) {
            // Password is valid. Now we need to store it.
            LockData lockData = new LockData(password);
            lockDataRepository.saveUserData(lockData, new LockDataRepository.SaveLockDataCallback() {
                @Override
                public void onLockDataSaved() {
                    // Run on the UI thread.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        newLockView.showToastMessage(trHelper.find(CODE_SAVED_TEXT));
                        // Dismissal is requested after the toast is shown. setLockDismissed runs
                        // only if the view actually dismissed and supplied its activity.
                        newLockView.dismiss(new SetLockContract.View.ViewDismissedCallback() {
                            @Override
                            public void onDismissed(PrireRoActivity activity) {
                                eventLockManager.setLockDismissed(activity);
                            }
                        });
                    });
                }
            });
        }
    }

    /**
     * Replaces the singleton manager so tests can observe setLockDismissed.
     */
    @VisibleForTesting
    public void setEventLockManager(EventLockManager eventLockManager) {
        this.eventLockManager = eventLockManager;
    }

    /**
     * Replaces the singleton translator so tests can control the error and confirmation texts.
     */
    @VisibleForTesting
    public void setTrHelper(TrHelper trHelper) {
        this.trHelper = trHelper;
    }
}
