/*
 * Requests an email activation from the DS service and returns the token from a successful reply,
 * or turns a failed reply into a BackEndException that carries a UI error code and a message key.
 * doInBackground builds the request parameters from its arguments, the device language and the
 * application's branding and scheme, then sends them through PrireRoDS.requestInvitations. The
 * reply goes to validateResponse, which hands it to parseResponse on success and to throwException
 * otherwise. A connection failure becomes UI code 1136 before any reply exists.
 */
package com.prirero.android.tasks;

import androidx.annotation.VisibleForTesting;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.activation.data.DsEmailActivationResponse;
import com.prirero.android.api.PrireRoDS;
import com.prirero.android.dto.ServiceErrorInfo;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import timber.log.Timber;

public class ActivateByEmailTask extends BackEndTask<Object, Void, String> {

    /**
     * Shared application singleton; doInBackground reads the branding and scheme id from it.
     */
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();

    /**
     * Keys of the parameter map sent to DS; the value under PAGE_INDEX_PARAM is the third task
     * argument, passed through unconverted.
     */
    protected static final String
            EMAIL_PARAM = "email",
            LANGUAGE_PARAM = "language",
            BRANDING_PARAM = "branding",
            PAGE_INDEX_PARAM = "page",
            SCHEME_PARAM = "scheme";

    /**
     * Reads the whole body as bytes and maps it with the shared Jackson mapper, keeping only the
     * token; a read or JSON failure (Jackson's exceptions are IOExceptions) is logged as a warning
     * and yields "" instead of an exception.
     */
    @VisibleForTesting
    public String parseResponse(Response response) {
        try {
            DsEmailActivationResponse listEventResponse = ObjectMapperFactory.getObjectMapper().readValue(response.body().bytes(), DsEmailActivationResponse.class);
            return listEventResponse.getToken();

        } catch (IOException e) {
            Timber.w(e);
        }
        return "";
    }

    /**
     * Every branch ends in a throw, so this never returns normally; a body error_code takes
     * precedence over the HTTP status.
     */
    @VisibleForTesting
    public void throwException(Response response) throws BackEndException {
        Timber.e("Error from DS. Status code: " + response.code() + ", status : " + response.message());

        // Stays null if the body can't be read, and ServiceErrorInfo.fromErrorResponse then
        // receives null.
        String bodyString = null;
        try {
            bodyString = response.body().string();
        } catch (IOException e) {
            Timber.e("Unable to get response string", e);
        }

        ServiceErrorInfo errorInfo = ServiceErrorInfo.fromErrorResponse(bodyString);

        Integer errorCode = errorInfo.getErrorCode();
        if (errorCode != null) {
            Timber.e("Error from DS. 'error_code' = " + errorCode + ", text = " + errorInfo.getErrorText());
            // DS codes 1702 and 1707 keep their own value as UI code, 2002 becomes 1134 (the same
            // result as a bare 404), and any other code passes through unchanged, e.g. 1800 gives
            // BackEndException(1800, "instantiation.activation_assistance").
            switch (errorCode) {
                case 1702:
                    throw new BackEndException(1702, "account.email.token_failed");
                case 1707:
                    throw new BackEndException(1707, "account.email.unknown_email");
                case 2002:
                    throw new BackEndException(1134, "instantiation.email_not_found");
                default:
                    throw new BackEndException(errorCode, "instantiation.activation_assistance");
            }
        } else {
            // Used only when the body has no error_code: 404 and 400 share a message key but get
            // UI codes 1134 and 1135, and any unlisted status, e.g. 503, gives 1132.
            switch (response.code()) {
                case 404:
                    throw new BackEndException(1134, "instantiation.email_not_found");
                case 400:
                    throw new BackEndException(1135, "instantiation.email_not_found");
                case 500:
                    throw new BackEndException(1131, "instantiation.activation_assistance");
                case 502:
                    throw new BackEndException(1133, "instantiation.activation_assistance");
                case 504:
                    throw new BackEndException(1130, "instantiation.activation_assistance");
                default:
                    throw new BackEndException(1132, "instantiation.activation_assistance");
            }
        }
    }

    /**
     * A null or non-2xx reply goes to throwException, which always throws, so result is returned
     * only on the success path.
     */
    protected String validateResponse(Response response) throws BackEndException {
        String result = "";
        if (response != null && response.isSuccessful()) {
            result = parseResponse(response);
        } else {
            throwException(response);
        }
        return result;
    }

    @Override
    protected String doInBackground(Object... params) throws Exception {
        // Expects at least three arguments: index 0 is the email, index 1 is converted to a
        // boolean, and index 2 is the page index.
        final String email = CouchTyper.toString(params[0]);
        CouchTyper.toBoolean(params[1]);

        Map<String, Object> parameters = new HashMap<>();
        parameters.put(EMAIL_PARAM, email);
        // Language comes from the device's ISO 639 system language, not from the arguments.
        parameters.put(LANGUAGE_PARAM, DeviceHelper.getSystemIso639Language());
        parameters.put(BRANDING_PARAM, mApp.getAppBranding());
        parameters.put(SCHEME_PARAM, mApp.getAppSchemeId());
        parameters.put(PAGE_INDEX_PARAM, params[2]);

        Response response;
        try {
            // Only an IOException raised while sending is wrapped here, as code 1136 with the
            // cause kept; error replies are handled by validateResponse.
            response = PrireRoDS.requestInvitations(parameters);
        } catch (IOException e) {
            throw new BackEndException(1136, "instantiation.activation_connectivity_problem", e);
        }

        return validateResponse(response);
    }
}
