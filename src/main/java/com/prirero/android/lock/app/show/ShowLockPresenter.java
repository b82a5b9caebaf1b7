/*
 * Drives the lock screen: it checks an entered password against the stored lock data, counts
 * failed attempts and, once none are left, mails a reset token to every account in the user's
 * document and switches the view into a recovery state. Settings and the user document arrive
 * through repository callbacks in loadLockProperties and loadUserDocument, which fill the
 * lockProperties and meDoc fields. Methods that read these fields need those callbacks, or the
 * test setters, to have run first. The remaining-attempt count is persisted through
 * ResetAppDataManager and cached in leftNumOfAttempts.
 */
package com.prirero.android.lock.app.show;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.common.base.Preconditions;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.lock.app.data.AppLockDataRepository;
import com.prirero.android.lock.app.data.DocumentRepository;
import com.prirero.android.lock.app.data.MailMessage;
import com.prirero.android.lock.app.data.ResetAppCodeInfo;
import com.prirero.android.lock.app.managers.AppLockManager;
import com.prirero.android.lock.app.managers.MailRequest;
import com.prirero.android.lock.app.managers.MailRequestManager;
import com.prirero.android.lock.app.managers.ResetAppDataManager;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.data.LockProperties;
import com.prirero.android.models.MeDoc;

import java.io.IOException;
import java.util.Map;

public class ShowLockPresenter implements ShowLockContract.UserActionListener {

    /**
     * Translation keys resolved through trHelper; findBundledAndFormat fills a count into the
     * wrong-password and other-accounts texts.
     */
    private static final String CHANGE_CODE_TEXT = "app_lock.label.change_password";
    private static final String EMAIL_SENT_MESSAGE = "app_lock.forgot_password.email_sent";
    private static final String FINGERPRINT_TEXT = "app_lock.label.fingerprint";
    private static final String FORCED_RECOVERY_SENT_TEXT = "app_lock.error.forced_recovery_sent";
    private static final String FORGOTTEN_PASSWORD_TEXT = "app_lock.label.forgotten_password";
    private static final String GENERAL_ERROR_TEXT = "app_lock.forgot_password.general_error";
    private static final String HINT_RECOVER_TEXT = "app_lock.error.hint_recover";
    private static final String OTHERS_ACCOUNTS_TEXT = "app_lock.error.others_accounts";
    private static final String PASSWORD_TEXT = "app_lock.label.enter_master_password";
    private static final String PASSWORD_WRONG_TEXT = "app_lock.error.password_wrong";
    /**
     * Passed unchanged to sendEncrypt for every recovery mail.
     */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCGBJFPfmzQaW+aTk+cGz875Z3i\n" +
            "KwepYPLZn2Ti10dZY1OyWD64918M2ccIwcCWM5JKWctPlP807PgYRB8wy3+uxDjL\n" +
            "tdSAmQ04+8LgfGAvuoDDKdDNTNV2Og+Bkm7jk7sUqaSRHrBdqgCi7cf5vs55oVGT\n" +
            "tQdLS8mOFpBklapDVwIDAQAB";

    private TrHelper trHelper;
    private ResetAppDataManager resetAppDataManager;
    private MailRequestManager mailRequestManager;
    private AppLockManager appLockManager;
    private AppLockDataRepository lockDataRepository;
    private DocumentRepository documentRepository;
    private ShowLockContract.View showLockView;
    private LockProperties lockProperties;
    private ResetAppCodeInfo resetAppCodeInfo;
    /**
     * Cached remaining attempts, refreshed by loadLeftAttempts before each decision, so
     * wrongAuthentication relies on authenticateWithPassword having loaded it.
     */
    private int leftNumOfAttempts;
    /**
     * Set only in the loadUserDocument callback and null until then.
     */
    private MeDoc meDoc;

    public ShowLockPresenter(@NonNull AppLockDataRepository lockDataRepository,
                             @NonNull DocumentRepository documentRepository,
                             @NonNull ShowLockContract.View showLockView) {

        // The singletons taken here can be replaced through the VisibleForTesting setters below.
        this.trHelper = TrHelper.getInstance();
        this.resetAppDataManager = ResetAppDataManager.getInstance();
        this.mailRequestManager = MailRequestManager.getInstance();
        this.appLockManager = AppLockManager.getInstance();

        this.lockDataRepository = Preconditions.checkNotNull(lockDataRepository, "LockDataRepository cannot be NULL!");
        this.documentRepository = Preconditions.checkNotNull(documentRepository, "DocumentRepository cannot be NULL!");
        this.showLockView = Preconditions.checkNotNull(showLockView, "showLockView cannot be NULL!");
    }

    /**
     * On a matching password, stored fingerprint use is switched off, the saved attempt count is
     * reset, and the view is dismissed with a callback that hands the activity to appLockManager.
     * Because fingerprintAvailable passes useFingerprint() to the view, the fingerprint dialog is
     * not offered on resume after a password unlock.
     */
    private void correctAuthentication() {

        setDontUseFingerprintInLockData();
        resetAppDataManager.resetLeftAttempts();
        showLockView.clearError();
        showLockView.dismiss((activity -> appLockManager.onLockDismissed(activity)));
    }

    /**
     * Reads meDoc, so it runs only from the loadUserDocument callback; with no accounts,
     * sendRecoverEmailAndUpdateUi would send nothing, and recovery is disabled instead.
     */
    private void disableForgottenPasswordIfNecessary() {

        if (meDoc.getAccounts().isEmpty()) {

            showLockView.disableRecoverPassword();
        }
    }

    /**
     * Example: label "k1" with 3 parties gives the forced-recovery text, " k1 ", the others text
     * formatted with 2, then a blank line and the hint. With 1 party the others part is left out.
     */
    private String getRecoveryMessage(String firstPartyLabel, int totalParties) {

        String message;

        if (totalParties > 1) {

            message = trHelper.findBundled(FORCED_RECOVERY_SENT_TEXT) + " "
                    + firstPartyLabel + " "
                    + trHelper.findBundledAndFormat(OTHERS_ACCOUNTS_TEXT, totalParties - 1);
        } else {
            message = trHelper.findBundled(FORCED_RECOVERY_SENT_TEXT) + " " + firstPartyLabel;
        }

        return message + "\n\n" + trHelper.findBundled(HINT_RECOVER_TEXT);
    }

    /**
     * A stored count of -1 is taken as no saved count, so the maximum from lockProperties is used;
     * lockProperties must already be loaded here.
     */
    private void loadLeftAttempts() {

        if (resetAppDataManager.getNumOfLeftAttempts() == -1) {

            leftNumOfAttempts = lockProperties.getMaxFailedAttempts();
        } else {

            leftNumOfAttempts = resetAppDataManager.getNumOfLeftAttempts();
        }
    }

    /**
     * Delivery is reported asynchronously, one toast per address for success or failure, so three
     * accounts give three toasts.
     */
    private void sendEmail(String email, MailMessage mailMessage) {

        mailRequestManager.sendEncrypt(email, mailMessage, PUBLIC_KEY, new MailRequest.MailListener() {

            @Override
            public void onDeliveredError(IOException exception) {

                showLockView.showToastMessage(trHelper.findBundled(GENERAL_ERROR_TEXT));
            }

            @Override
            public void onDeliveredSuccess() {

                showLockView.showToastMessage(trHelper.findBundled(EMAIL_SENT_MESSAGE));
            }
        });
    }

    /**
     * Fetches the document again instead of using the meDoc field. One token is generated and
     * shared by every mail, each account key serves as the mail address, and the first key in map
     * iteration order becomes the label. The recovery UI is shown right after the sends are
     * started, without waiting for delivery. With no accounts, nothing is sent and no token is
     * made.
     */
    private void sendRecoverEmailAndUpdateUi() {

        documentRepository.getMeDocument(meDoc -> {

            String firstPartyLabel = "";
            Map<String, MeDoc.AccountType> accounts = meDoc.getAccounts();

            if (!accounts.isEmpty()) {

                resetAppCodeInfo = resetAppDataManager.generateAndSaveToken();

                for (String key : accounts.keySet()) {

                    MailMessage mailMessage = new MailMessage(resetAppCodeInfo.getResetToken(), key);

                    if (firstPartyLabel.isEmpty()) {

                        firstPartyLabel = key;
                    }

                    sendEmail(key, mailMessage);
                }

                setForcedRecoveryUi(firstPartyLabel, accounts.size());
            }
        });
    }

    /**
     * Does nothing when no lock data is stored; the save completion callback is ignored.
     */
    private void setDontUseFingerprintInLockData() {

        LockData lockData = lockDataRepository.getUserData();

        if (lockData != null) {

            lockData.setUseFingerprint(false);
            lockDataRepository.saveUserData(lockData, () -> {});
        }
    }

    /**
     * Hides the password field and touch input, shows the recovery message and puts the toolbar
     * into reset mode.
     */
    private void setForcedRecoveryUi(String firstPartyLabel, int totalParties) {

        showLockView.hidePasswordField();
        showLockView.disableTouchListener();
        showLockView.showAlertText(getRecoveryMessage(firstPartyLabel, totalParties));
        showLockView.setToolbarMenuResetMode();
    }

    /**
     * Decrements and persists the count before branching, so a later dialogDismissed or
     * loadUserDocument sees the same value. Example with a maximum of 3: the first miss saves 2
     * and shows the error formatted with 2; the third miss saves 0 and starts recovery.
     */
    private void wrongAuthentication() {

        leftNumOfAttempts--;
        resetAppDataManager.saveNumOfLeftAttempts(leftNumOfAttempts);

        if (leftNumOfAttempts <= 0) {

            sendRecoverEmailAndUpdateUi();
        } else {

            showLockView.showError(trHelper.findBundledAndFormat(PASSWORD_WRONG_TEXT, leftNumOfAttempts));
        }
    }

    /**
     * Empty input is ignored and not counted as an attempt; the input must be non-null. If no lock
     * data is stored, nothing happens after the count is loaded.
     */
    @Override
    public void authenticateWithPassword(String enteredPassword) {

        if (enteredPassword.isEmpty()) {

            return;
        }

        LockData lockData = lockDataRepository.getUserData();
        loadLeftAttempts();

        if (lockData != null) {

            if (lockData.getLockPassword().equals(enteredPassword)) {

                correctAuthentication();
            } else {

                wrongAuthentication();
            }
        }
    }

    /**
     * Clears the error, then re-checks the saved count and starts recovery if it is zero.
     */
    @Override
    public void dialogDismissed() {

        showLockView.clearError();
        sendRecoverEmailAndUpdateUiIfNoAttemptsLeft();
    }

    /**
     * Fingerprint is offered only if the settings allow it and lock data exists; lockProperties
     * must already be loaded.
     */
    @Override
    public void fingerprintAvailable() {

        if (lockProperties.isFingerprintAllowed() && lockDataRepository.getUserData() != null) {

            showLockView.showFingerprintDialogOnResume(lockDataRepository.getUserData().useFingerprint());
        } else {

            showLockView.disableFingerprintAuth();
        }
    }

    /**
     * lockProperties is assigned only when the callback runs; the labels are set in that same
     * callback.
     */
    @Override
    public void loadLockProperties() {

        lockDataRepository.getSettings(data -> {

            lockProperties = data;

            showLockView.showFingerprintText(trHelper.findBundled(FINGERPRINT_TEXT));
            showLockView.showForgotPasswordText(trHelper.findBundled(FORGOTTEN_PASSWORD_TEXT));
            showLockView.showPasswordHint(trHelper.findBundled(PASSWORD_TEXT));
            showLockView.showEditCodeText(trHelper.findBundled(CHANGE_CODE_TEXT));
        });
    }

    @Override
    public void loadUserDocument() {

        documentRepository.getMeDocument(meDoc -> {

            this.meDoc = meDoc;

            disableForgottenPasswordIfNecessary();
            sendRecoverEmailAndUpdateUiIfNoAttemptsLeft();
        });
    }

    /**
     * Each run at a count of zero generates a new token and sends the mails again.
     */
    @VisibleForTesting
    public void sendRecoverEmailAndUpdateUiIfNoAttemptsLeft() {

        loadLeftAttempts();

        if (leftNumOfAttempts == 0) {

            sendRecoverEmailAndUpdateUi();
        }
    }

    // ----------------------------------------------------------------------
    //
    // Setters
    //
    // ----------------------------------------------------------------------

    @VisibleForTesting
    public void setAppLockManager(AppLockManager appLockManager) {

        // Lets tests replace the singleton taken in the constructor.
        this.appLockManager = appLockManager;
    }

    @VisibleForTesting
    public void setLeftNumOfAttempts(int leftNumOfAttempts) {

        // Overwritten by the next loadLeftAttempts, which both authenticateWithPassword and
        // sendRecoverEmailAndUpdateUiIfNoAttemptsLeft call.
        this.leftNumOfAttempts = leftNumOfAttempts;
    }

    @VisibleForTesting
    public void setLockProperties(LockProperties lockProperties) {

        // Lets tests supply settings without the asynchronous getSettings call.
        this.lockProperties = lockProperties;
    }

    @VisibleForTesting
    public void setMailRequestManager(MailRequestManager mailRequestManager) {

        this.mailRequestManager = mailRequestManager;
    }

    @VisibleForTesting
    public void setResetAppDataManager(ResetAppDataManager resetAppDataManager) {

        this.resetAppDataManager = resetAppDataManager;
    }
}
