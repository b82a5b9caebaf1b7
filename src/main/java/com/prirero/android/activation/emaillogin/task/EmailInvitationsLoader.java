/*
 * Builds and sends the email-login invitation request. Branding, an optional parent event and an
 * optional "all" flag go into the query string of the directory invitations URL, while the
 * invitation token goes into the POST body. The three load overloads all end in the last one,
 * which gets branding, base URL, body parameters and the RemoteUrlLoader through the public helper
 * methods and then posts once. A refused connection surfaces as an InvitationException with code
 * 503; other failures from post propagate unchanged.
 */
package com.prirero.android.activation.emaillogin.task;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.common.base.Preconditions;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.DirectoryService;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.api.exceptions.InvitationException;

import java.net.ConnectException;
import java.util.HashMap;

import okhttp3.Response;

public class EmailInvitationsLoader {

    public final static String INVITATION_TOKEN_PARAM = "invitationToken";

    // Holder
    private static class SingletonHelper {
        /**
         * The holder class is initialized only on the first getInstance call, so the single
         * instance is created lazily, once, by the class loader.
         */
        private static EmailInvitationsLoader INSTANCE = new EmailInvitationsLoader();
    }

    public static EmailInvitationsLoader getInstance() {
        return SingletonHelper.INSTANCE;
    }

    @VisibleForTesting
    public String getAppBranding() {
        return PrireRoApplication.getInstance().getAppBranding();
    }

    @VisibleForTesting
    public String getDirectoryServiceInvitationUrl() {
        return DirectoryService.getInvitationsUrl();
    }

    @VisibleForTesting
    public HashMap<String, String> getInvitationsParams(String token) {
        // A null token fails here with a NullPointerException before any URL or request is built.
        Preconditions.checkNotNull(token);

        HashMap<String, String> params = new HashMap<>();
        params.put(EmailInvitationsLoader.INVITATION_TOKEN_PARAM, token);

        return params;
    }

    @VisibleForTesting
    public String getInvitationsUrl(String branding, @Nullable String parentEvent, @Nullable Boolean withAll) {
        // With branding "b", parent event "p" and withAll true the result is the base URL followed
        // by "?branding=b&parent_event=p&with_testing=true&all=true". With both optional arguments
        // null it is the base URL plus "?branding=b&with_testing=true". Values are inserted
        // exactly as given.
        String parentEventParam = "";
        String allParam = "";

        if(parentEvent != null) {
            parentEventParam = "&parent_event=" + parentEvent;
        }

        if(withAll != null) {
            allParam = "&all=" + withAll;
        }

        return getDirectoryServiceInvitationUrl() + "?branding=" + branding + parentEventParam + "&with_testing=true" + allParam;
    }

    @VisibleForTesting
    public RemoteUrlLoader initRemoteUrlLoader(String url) {
        return new RemoteUrlLoader(url);
    }

    public Response load(String invitationToken) throws Exception {
        return load(invitationToken, null);
    }

    public Response load(String invitationToken, String parentEvent) throws Exception {
        return load(invitationToken, parentEvent, null);
    }

    public Response load(String invitationToken, @Nullable String parentEvent, @Nullable Boolean withAll) throws Exception {
        String url = getInvitationsUrl(getAppBranding(), parentEvent, withAll);
        RemoteUrlLoader remote = initRemoteUrlLoader(url);
        HashMap<String, String> invitationsParams = getInvitationsParams(invitationToken);
        try {
            return remote.post(invitationsParams);
        } catch (ConnectException exc){
            throw new InvitationException("no connection", 503);
        }
    }

    private EmailInvitationsLoader() {

    }
}
