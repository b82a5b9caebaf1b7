/*
 * Sends a reset-app-lock message to the directory service. sendEncrypt encrypts the message text
 * with an RSA public key and Base64-encodes it. It wraps the result in a JSON body together with
 * the app branding and scheme id. The body is posted asynchronously with the application's OkHttp
 * client to an app-lock reset URL built from the branding. The listener hears back from OkHttp's
 * callback on a background thread, not on the caller's thread.
 */
package com.prirero.android.lock.app.managers;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Preconditions;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.DirectoryService;
import com.prirero.android.lock.app.data.MailMessage;
import com.prirero.android.utils.RSAEncryptionUtil;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.security.PublicKey;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MailRequestManager implements MailRequest {

    private static final String TAG = MailRequestManager.class.getSimpleName();

    private static final String BRANDING_PARAM = "branding";
    private static final String TOKEN_QUERY_PARAM = "token";
    private static final String SCHEME_PARAM = "scheme";

    private PrireRoApplication prireRoApplication;

    private MailRequestManager() {
        prireRoApplication = PrireRoApplication.getInstance();
    }

    /**
     * Create json for request
     *
     * @param message that will be put to JSONObject
     * @return JSONObject, or null if it could not be built
     */
    @Nullable
    private JSONObject createJson(String message) {
        JSONObject jsonParam = null;

        try {
            jsonParam = new JSONObject();

            // The encrypted text goes under the "token" key, so the body looks like {"token": ...,
            // "branding": ..., "scheme": ...}.
            jsonParam.put(TOKEN_QUERY_PARAM, message);
            jsonParam.put(BRANDING_PARAM, prireRoApplication.getAppBranding());
            jsonParam.put(SCHEME_PARAM, prireRoApplication.getAppSchemeId());

        } catch (JSONException e) {
            // On a JSONException the partial object is dropped and null is returned, which makes
            // sendEncrypt skip the request.
            PrireRoLog.w(TAG, "createJson - " + e.toString());
            jsonParam = null;
        }

        return jsonParam;
    }

    private String encryptMessage(MailMessage mailMessage, String publicKeyString) {
        String encryptedMessage = "";
        try {
            // The key arrives as a string and is parsed into a PublicKey before use; the plaintext
            // is the message's toString output.
            PublicKey publicKey = RSAEncryptionUtil.getPublicKeyFromString(publicKeyString);

            byte[] cipherText = RSAEncryptionUtil.encrypt(mailMessage.toString(), publicKey);
            // Base64.DEFAULT wraps lines with newlines, so the encoded token may contain line
            // breaks inside the JSON string.
            encryptedMessage = Base64.encodeToString(cipherText, Base64.DEFAULT);
        } catch (Exception e) {
            // Any failure in parsing or encryption is logged, and the initial value is returned
            // instead of an exception being thrown.
            PrireRoLog.e(TAG, "encryptMessage: " + e.toString());
        }

        return encryptedMessage;
    }

    public static MailRequestManager getInstance() {
        return SingletoneHelper.INSTANCE;
    }

    private String getResetAppLockUrl() {
        StringBuilder builder = new StringBuilder();

        // The directory URL is joined with no separator, so it must end with "/"; for branding "x"
        // the result is that URL followed by "app-lock/x/reset".
        builder.append(DirectoryService.getDirectoryServiceUrl());
        builder.append("app-lock/");
        builder.append(prireRoApplication.getAppBranding());
        builder.append("/reset");

        return builder.toString();
    }

    /**
     * Encrypt the message with the public key and post it to the reset endpoint.
     *
     * @param emailAccount - email of the recipient.
     * @param mailMessage.
     * @param publicKey    - public key for encryption.
     * @param mailListener - callback for operation status.
     */
    @Override
    public void sendEncrypt(@NonNull String emailAccount, @NonNull MailMessage mailMessage,
                            @NonNull String publicKey, @NonNull MailListener mailListener) {

        Preconditions.checkNotNull(emailAccount, "EmailAccount is NULL!");
        Preconditions.checkNotNull(mailMessage, "MailMessage is NULL!");
        Preconditions.checkNotNull(publicKey, "PublicKey is NULL!");
        Preconditions.checkNotNull(mailListener, "MailListener is NULL!");

        OkHttpClient client = prireRoApplication.getHttpClient();

        String message = encryptMessage(mailMessage, publicKey);

        HttpUrl httpUrl = HttpUrl.parse(getResetAppLockUrl())
                .newBuilder()
                .build();

        JSONObject json = createJson(message);

        if (json != null) {
            RequestBody requestBody = RequestBody.create(
                    MediaType.parse("application/json"), json.toString());

            Request request = new Request.Builder()
                    .url(httpUrl.toString())
                    .post(requestBody)
                    .build();

            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only status 200 counts as delivered; any other code, such as 201 or 500,
                    // reports an error with a null exception, so listeners must accept null.
                    if (response.code() == 200) {
                        mailListener.onDeliveredSuccess();
                    } else {
                        mailListener.onDeliveredError(null);
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // Network-level failures, such as a timeout or an unreachable host, pass the
                    // OkHttp IOException through.
                    mailListener.onDeliveredError(e);
                }
            });
        }
    }

    private static class SingletoneHelper {
        /**
         * Holder class created on the first getInstance call; the constructor captures the
         * application once.
         */
        private static final MailRequestManager INSTANCE = new MailRequestManager();
    }
}
