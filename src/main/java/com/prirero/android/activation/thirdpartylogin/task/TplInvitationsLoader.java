/*
 * Static helpers for the third-party login invitation call. load posts the body parameters with
 * the given headers to the URL, and parseResponse maps a response body onto a
 * TplInvitationResponse with the shared ObjectMapper.
 */
package com.prirero.android.activation.thirdpartylogin.task;

import com.prirero.android.activation.data.TplInvitationResponse;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.utils.ObjectMapperFactory;

import java.util.Map;

import okhttp3.Response;

/**
 * Loads invitations for third party login
 */
public class TplInvitationsLoader {

    public static Response load(String url, Map<String, String> headerParameters, Map<String, String> bodyParameters) throws Exception {
        return new RemoteUrlLoader(url, headerParameters).post(bodyParameters);
    }

    public static TplInvitationResponse parseResponse(Response response) throws Exception {
        // Reads the body as a stream, which OkHttp lets a response do only once.
        return ObjectMapperFactory.getObjectMapper().readValue(response.body().byteStream(), TplInvitationResponse.class);
    }

}
