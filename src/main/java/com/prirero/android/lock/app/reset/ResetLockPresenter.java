/*
 * Drives the reset dialog: it fetches the user's document to collect account email addresses,
 * supplies translated title and message text, and on request creates a reset token and mails it to
 * each address. loadUserDocument must have delivered a non-empty account map before
 * sendResetEmail; otherwise emailAccounts stays null and the user only sees the general error
 * toast before the view is hidden. Each message goes through MailRequestManager.sendEncrypt with
 * the embedded public key, and each delivery result is reported to the view as a toast.
 * Collaborators come from singletons in the constructor and can be replaced through the test
 * setters.
 */
package com.prirero.android.lock.app.reset;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.common.base.Preconditions;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.lock.app.data.DocumentRepository;
import com.prirero.android.lock.app.data.MailMessage;
import com.prirero.android.lock.app.data.ResetAppCodeInfo;
import com.prirero.android.lock.app.managers.MailRequest;
import com.prirero.android.lock.app.managers.MailRequestManager;
import com.prirero.android.lock.app.managers.ResetAppDataManager;
import com.prirero.android.models.MeDoc;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

public class ResetLockPresenter implements ResetLockContract.UserActionListener {

    /**
     * These four constants are translation keys passed to TrHelper.findBundled, not display text.
     */
    private static final String EMAIL_SENT_MESSAGE = "app_lock.forgot_password.email_sent";

    private static final String FORGOTTEN_PASSWORD_MESSAGE = "app_lock.forgot_password.info";

    private static final String FORGOTTEN_PASSWORD_TITLE = "app_lock.label.forgotten_password";

    private static final String GENERAL_ERROR_TEXT = "app_lock.forgot_password.general_error";

    /**
     * Passed unchanged to sendEncrypt for every outgoing reset message.
     */
    private static final String PUBLIC_KEY =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCGBJFPfmzQaW+aTk+cGz875Z3i\n" +
            "KwepYPLZn2Ti10dZY1OyWD64918M2ccIwcCWM5JKWctPlP807PgYRB8wy3+uxDjL\n" +
            "tdSAmQ04+8LgfGAvuoDDKdDNTNV2Og+Bkm7jk7sUqaSRHrBdqgCi7cf5vs55oVGT\n" +
            "tQdLS8mOFpBklapDVwIDAQAB";

    private DocumentRepository documentRepository;

    /**
     * Null until a loaded document has at least one account. Holds the key set view of the
     * document's account map, so it follows that map rather than being a separate copy.
     */
    private Set<String> emailAccounts;

    private MailRequestManager mailRequestManager;

    /**
     * Token info from the latest sendResetEmail; sendEmail reads its reset token for every
     * message.
     */
    private ResetAppCodeInfo resetAppCodeInfo;

    private ResetAppDataManager resetAppDataManager;

    private TrHelper trHelper;

    private ResetLockContract.View view;

    public ResetLockPresenter(@NonNull ResetLockContract.View view, @NonNull DocumentRepository documentRepository) {
        resetAppDataManager = ResetAppDataManager.getInstance();
        mailRequestManager = MailRequestManager.getInstance();
        trHelper = TrHelper.getInstance();
        // The null checks run after the singleton lookups, so a null argument throws
        // NullPointerException only once those lookups are done.
        Preconditions.checkNotNull(view, "View is NULL!");
        Preconditions.checkNotNull(documentRepository, "DocumentRepository is NULL!");
        this.view = view;
        this.documentRepository = documentRepository;
    }

    /**
     * Sends one separate message per account, all carrying the same token; each delivery reports
     * on its own, so two accounts produce two toasts. Relies on resetAppCodeInfo having been set
     * by sendResetEmail.
     */
    private void sendEmail() {
        for(String accountEmail: emailAccounts) {
            MailMessage mailMessage = new MailMessage(resetAppCodeInfo.getResetToken(), accountEmail);
            mailRequestManager.sendEncrypt(accountEmail, mailMessage, PUBLIC_KEY, new MailRequest.MailListener() {

                @Override
                public void onDeliveredError(IOException e) {
                    view.showToastMessage(trHelper.findBundled(GENERAL_ERROR_TEXT));
                }

                @Override
                public void onDeliveredSuccess() {
                    view.showToastMessage(trHelper.findBundled(EMAIL_SENT_MESSAGE));
                }
            });
        }
    }

    @Override
    public void loadUserDocument() {
        documentRepository.getMeDocument(new DocumentRepository.DocumentRetrievedCallback() {

            @Override
            public void onDocumentRetrieved(MeDoc meDoc) {
                // An empty map leaves emailAccounts untouched, so an earlier non-empty result is
                // kept, or the field stays null.
                Map<String, MeDoc.AccountType> emails = meDoc.getAccounts();
                if(!emails.isEmpty()) {
                    emailAccounts = emails.keySet();
                }
            }
        });
    }

    @Override
    public void loadViewText() {
        view.showTitleText(trHelper.findBundled(FORGOTTEN_PASSWORD_TITLE));
        view.showMessageText(trHelper.findBundled(FORGOTTEN_PASSWORD_MESSAGE));
    }

    @Override
    public void sendResetEmail() {
        // Null means no document with accounts has arrived yet; the dialog closes without
        // generating a token.
        if(emailAccounts == null) {
            view.showToastMessage(trHelper.findBundled(GENERAL_ERROR_TEXT));
            view.hide();
            return;
        }
        // A fresh token is generated and saved on every confirmed request, before any mail is
        // handed over.
        resetAppCodeInfo = resetAppDataManager.generateAndSaveToken();
        sendEmail();
        // Hides right after handing the messages to the mail manager; delivery outcomes are then
        // shown through the view's toasts.
        view.hide();
    }

    @VisibleForTesting
    public void setEmailAccounts(Set<String> emailAccounts) {
        this.emailAccounts = emailAccounts;
    }

    @VisibleForTesting
    public void setMailRequestManager(MailRequestManager mailRequestManager) {
        this.mailRequestManager = mailRequestManager;
    }

    @VisibleForTesting
    public void setResetAppDataManager(ResetAppDataManager resetAppDataManager) {
        this.resetAppDataManager = resetAppDataManager;
    }

    @VisibleForTesting
    public void setTrHelper(TrHelper trHelper) {
        this.trHelper = trHelper;
    }
}
