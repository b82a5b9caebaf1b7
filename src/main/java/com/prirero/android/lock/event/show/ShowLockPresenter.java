/*
 * Drives a lock screen: it checks a typed password against stored lock data, counts failed
 * attempts, and handles the fingerprint and forgot-password flows for a ShowLockContract.View. The
 * view must call loadLockProperties before fingerprintAvailable or leftAttempts, because both read
 * lockProperties. leftAttempts should run before authenticateWithPassword so the counter starts
 * from the stored or maximum value. The remaining count is persisted through
 * ResetEventDataManager. Success resets it and dismisses the view through EventLockManager, while
 * running out of attempts dismisses without telling EventLockManager.
 */
package com.prirero.android.lock.event.show;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.common.base.Preconditions;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.AsExecutors;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.appscripts.core.context.AsLock;
import com.prirero.android.appscripts.core.jscallback.pending.AsPendingFunction;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.data.LockProperties;
import com.prirero.android.lock.data.ResetCodeInfo;
import com.prirero.android.lock.event.data.LockDataRepository;
import com.prirero.android.lock.event.managers.EventLockManager;
import com.prirero.android.lock.event.managers.ResetEventDataManager;
import com.prirero.android.models.AppScripts;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ShowLockPresenter implements ShowLockContract.UserActionListener {

    /**
     * Translation keys looked up through trHelper; the wrong-password text is formatted with the
     * remaining attempt count.
     */
    private static final String EMAIL_SENT_TEXT = "event_lock.forgot_password.email_sent";
    private static final String PASSWORD_WRONG_TEXT = "event_lock.error.password_wrong";

    private LockDataRepository lockDataRepository;
    private ShowLockContract.View showLockView;
    private ResetEventDataManager resetEventDataManager = ResetEventDataManager.getInstance();
    /**
     * If leftAttempts was never called this stays 0, so the first wrong password takes it to -1
     * and dismisses the view.
     */
    private int leftNumOfAttempts;
    private LockProperties lockProperties;
    private TrHelper trHelper = TrHelper.getInstance();
    private EventLockManager eventLockManager = EventLockManager.getInstance();
    private AsExecutor asExecutor = AsExecutors.getAsExecutor();

    public ShowLockPresenter(@NonNull LockDataRepository lockDataRepository,
                             @NonNull ShowLockContract.View showLockView) {
        this.lockDataRepository = Preconditions.checkNotNull(lockDataRepository, "LockDataRepository cannot be NULL!");
        this.showLockView = Preconditions.checkNotNull(showLockView, "showLockView cannot be NULL!");
    }

    /**
     * On success the stored fingerprint preference is turned off and the saved attempt count is
     * reset. eventLockManager is told only after the view reports it was dismissed, using the
     * activity passed to that callback.
     */
    private void correctAuthentication() {
        setDontUseFingerprintInLockData();
        resetEventDataManager.resetLeftAttempts();
        showLockView.dismiss(new ShowLockContract.View.ViewDismissedCallback() {
            @Override
            public void onDismissed(PrireRoActivity prireRoActivity) {
                eventLockManager.lockDismissed(prireRoActivity);
            }
        });
    }

    private void setDontUseFingerprintInLockData() {
        LockData lockData = lockDataRepository.getUserData();
        if (lockData != null) {
            lockData.setUseFingerprint(false);
        }
        // The save callback is empty, so nothing waits on the write finishing.
        lockDataRepository.saveUserData(lockData, new LockDataRepository.SaveLockDataCallback() {
            @Override
            public void onLockDataSaved() {
            }
        });
    }

    /**
     * Nothing happens when AsLock holds no wrong-password pending function; otherwise it gets the
     * single argument "wrong_password".
     */
    private void triggerWrongPasswordPendingFunction() {
        final Object[] pendingFunctionArgs =
                new Object[]{"wrong_password"};
        AsPendingFunction pendingFunction =
                AsLock.getWrongPasswordPendingFunction();
        if (pendingFunction != null) {
            pendingFunction.trigger(pendingFunctionArgs);
        }
    }

    /**
     * The count is lowered and saved before deciding, so a later leftAttempts resumes from it.
     * With 3 left, a wrong password saves 2 and shows an error with 2. With 1 left, it saves 0 and
     * dismisses with a no-op callback.
     */
    private void wrongAuthentication() {
        --leftNumOfAttempts;

        resetEventDataManager.saveNumOfLeftAttempts(leftNumOfAttempts);

        triggerWrongPasswordPendingFunction();
        if (leftNumOfAttempts <= 0) {
            showLockView.dismiss(new ShowLockContract.View.ViewDismissedCallback() {
                @Override
                public void onDismissed(PrireRoActivity prireRoActivity) {

                }
            });
        } else {
            showLockView.showError(trHelper.findAndFormat(PASSWORD_WRONG_TEXT, leftNumOfAttempts));
        }
    }

    @Override
    public void authenticateWithPassword(String password) {
        // With no stored lock data the call does nothing, counting neither as success nor as
        // failure.
        LockData lockData = lockDataRepository.getUserData();
        if (lockData != null) {
            if (lockData.getLockPassword().equals(password)) {
                correctAuthentication();
            } else {
                wrongAuthentication();
            }
        }
    }

    @Override
    public void fingerprintAvailable() {
        // Fingerprint is offered only when the settings allow it and lock data exists; the dialog
        // receives the stored useFingerprint flag.
        if (lockProperties.isFingerprintAllowed() && lockDataRepository.getUserData() != null) {
            showLockView.showFingerprintDialogOnResume(lockDataRepository.getUserData().useFingerprint());
        } else {
            showLockView.disableFingerprintAuth();
        }
    }

    @Override
    public void forgotPassword() {
        // A fresh ResetCodeInfo supplies the token, brand id and pax id passed to the script.
        ResetCodeInfo resetCodeInfo = new ResetCodeInfo();

        try {
            Map<String, Object> functionParameters = new HashMap<>();
            functionParameters.put("resetToken", resetCodeInfo.getResetToken());
            functionParameters.put("brandId", resetCodeInfo.getBrandId());
            functionParameters.put("paxId", resetCodeInfo.getPaxId());

            // Stored before the script runs; the script's error callback clears it again, while
            // success only shows a toast.
            resetEventDataManager.save(resetCodeInfo);

            // If loading the script throws IOException, the exception is only printed and the
            // reset info saved above stays stored.
            String script = AppScripts.INSTANCE.getJsSourceCode("event_lock/event_lock_info");

            asExecutor
                    .runScript(script, functionParameters, "event_lock/event_lock_info", new OnScriptExecutedCallBack() {
                        @Override
                        public void onSuccessResult(Object result) {
                            // Inform user that the email was sent
                            showLockView.showToastMessage(trHelper.find(EMAIL_SENT_TEXT));
                        }

                        @Override
                        public void onErrorResult(Throwable error) {
                            // Clear stored reset data
                            resetEventDataManager.clear();
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void leftAttempts() {
        // A stored -1 means no count has been saved yet, so the maximum from the settings is used;
        // with a maximum of 5 the user gets 5 tries.
        if (resetEventDataManager.getNumOfLeftAttempts() == -1) {
            leftNumOfAttempts = lockProperties.getMaxFailedAttempts();
        } else {
            leftNumOfAttempts = resetEventDataManager.getNumOfLeftAttempts();
        }
    }

    @Override
    public void loadLockProperties() {
        // Throws NullPointerException with this message when the repository returns no settings.
        lockProperties = Preconditions.checkNotNull(lockDataRepository.getSettings(),
                "LockProperties cannot be NULL!");
    }

    // Below are setters only used for tests
    @VisibleForTesting
    public void setEventLockManager(EventLockManager eventLockManager) {
        this.eventLockManager = eventLockManager;
    }

    @VisibleForTesting
    public void setLeftNumOfAttempts(int leftNumOfAttempts) {
        // Lets tests start from a chosen count without going through leftAttempts.
        this.leftNumOfAttempts = leftNumOfAttempts;
    }

    @VisibleForTesting
    public void setLockProperties(LockProperties lockProperties) {
        // Lets tests skip loadLockProperties, which fingerprintAvailable and leftAttempts would
        // otherwise need first.
        this.lockProperties = lockProperties;
    }

    @VisibleForTesting
    public void setResetEventDataManager(ResetEventDataManager resetEventDataManager) {
        this.resetEventDataManager = resetEventDataManager;
    }

    @VisibleForTesting
    public void setTrHelper(TrHelper trHelper) {
        this.trHelper = trHelper;
    }
}
