/*
 * Third-party-login activation step. The inherited request runs in doInBackground, and its body is
 * parsed into a TplInvitationResponse kept in a field. Later, onSuccess either stores the account
 * in MeDoc and calls success, or calls failed with a code. The field is written in doInBackground
 * and read in onSuccess, so the two must run in that order on the same instance. failed receives 0
 * for local errors and the HTTP status otherwise.
 */
package com.prirero.android.activation.thirdpartylogin.task;

import androidx.annotation.NonNull;

import com.prirero.android.activation.data.TplInvitationResponse;
import com.prirero.android.models.InvitationResponse;
import com.prirero.android.models.MeDoc;
import com.prirero.android.tasks.ActivationFormTask;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Map;

import okhttp3.Response;

/**
 * Loads ThirdPartyLoginAccount info from {@link TplInvitationResponse} and stores it, then signals success or failure via callbacks.
 */
public abstract class LoadInvitationsFromThirdPartyLoginTask extends ActivationFormTask {

    private TplInvitationResponse invitationResponse;

    public LoadInvitationsFromThirdPartyLoginTask(String url, Map<String, String> post) {
        super(url, post);
    }

    @Override
    protected void onError(Throwable exception){
        failed(0);
    }

    @NonNull
    @Override
    protected Response doInBackground(Object... params) throws Exception {
        Response response = super.doInBackground(params);
        // The body is parsed whatever the status, and a parse error propagates out of
        // doInBackground.
        invitationResponse = TplInvitationsLoader.parseResponse(response);
        return response;
    }

    @Override
    protected void onSuccess(Response response) {
        // A successful status whose body parsed to null still goes to failed, with the success
        // code (for example 200) as errorCode.
        if (response.isSuccessful() && invitationResponse != null) {
            // Stores the response's account name with the endpoint and posted form. success runs
            // on the main thread only after the store completes. An error from the store, or from
            // loading MeDoc, ends in failed(0) through onError on the main thread.
            MeDoc.get()
                    .subscribe(meDoc ->
                                    meDoc.storeThirdPartyLoginAccount(
                                            invitationResponse.getAccountName(),
                                            getEndpoint(),
                                            getPost())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(() -> success(invitationResponse),
                                                    throwable -> onError(throwable)),
                            throwable -> AndroidSchedulers.mainThread()
                                    .scheduleDirect(() -> onError(throwable))
                    );
        } else {
            int errorCode = response.code();
            failed(errorCode);
        }
    }

    protected abstract void failed(int errorCode);

    protected abstract void success(InvitationResponse invitation);
}
