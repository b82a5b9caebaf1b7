/*
 * Background task that fetches the email invitations for one account and turns the JSON body into
 * an InvitationResponse. doInBackground posts the stored token through the EmailInvitationsLoader
 * singleton, and checkAccountExpiration then inspects the status. A 401 marks the account expired
 * and fails, any other non-success shows an error dialog and fails, and a success clears the
 * expired flag before the body is parsed. The flag lives on the matching account in MeDoc.
 */
package com.prirero.android.activation.emaillogin.task;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.exceptions.InvitationException;
import com.prirero.android.api.exceptions.InvitationTokenExpired;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.models.InvitationResponse;
import com.prirero.android.models.MeDoc;
import com.prirero.android.utils.ObjectMapperFactory;

import java.net.ConnectException;
import java.net.HttpURLConnection;

import okhttp3.Response;
import timber.log.Timber;

public abstract class LoadEmailInvitationsTask extends AsyncTask<Object, Void, InvitationResponse> {

    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    private String id;
    private String token;

    public LoadEmailInvitationsTask(String accountId, String token) {
        this.id = accountId;
        this.token = token;
    }

    /**
     * Must run before the body is parsed, so that a failed status never reaches the JSON mapper.
     */
    private void checkAccountExpiration(Response response) throws Exception {

        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            setAccountExpired(true);
            throw new InvitationTokenExpired("Account is expired", response.code());
        } else if (!response.isSuccessful()) {
            ErrorUiNotifier.showDialogBundled(1701, "account.email.invitations_failed");
            throw new InvitationException("Unable to fetch invitations", response.code());
        }  else {
            setAccountExpired(false);
        }

    }

    /**
     * Looks up the account by the id given to the constructor. If MeDoc has no such account
     * nothing is written, and an error while loading MeDoc is only logged.
     */
    private void setAccountExpired(final boolean isExpired) {
        MeDoc.get()
                .subscribe(
                        meDoc -> {
                            if (meDoc.getAccounts().get(id) != null) {
                                meDoc.getAccounts().get(id).expired = isExpired;
                                meDoc.saveAsync();
                            }
                        },
                        Timber::e
                );
    }


    @Override
    protected InvitationResponse doInBackground(Object... params) throws Exception {
        try {
            Response response = EmailInvitationsLoader.getInstance().load(token);
            checkAccountExpiration(response);
            return ObjectMapperFactory.getObjectMapper().readValue(response.body().string(), InvitationResponse.class);

        } catch (ConnectException exc){
            throw new InvitationException("no connection", 500);
        } catch (InvitationTokenExpired exc){
            throw new InvitationException("token expired", 500);
        }
    }

}
