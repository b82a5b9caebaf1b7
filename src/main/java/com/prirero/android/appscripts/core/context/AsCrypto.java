/*
 * Gives scripts RSA encryption and decryption. Each method reads a key and a message from the
 * params map, does the work inside executeAppScriptsWorkers, and answers the callback with (error,
 * result). Any exception, including a missing entry, becomes its message as the error. encrypt
 * returns Base64 text, and decrypt expects the message in that Base64 form.
 */
package com.prirero.android.appscripts.core.context;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.prirero.android.appscripts.core.jscallback.AsFunction;
import com.prirero.android.utils.RSAEncryptionUtil;

import java.util.Map;

public class AsCrypto extends JsAwareObject {


    private static final String PUBLIC_KEY_PARAM = "publicKey";

    private static final String MESSAGE_PARAM = "message";

    private static final String PRIVATE_KEY_PARAM = "privateKey";

    public void decrypt(Map params, @NonNull AsFunction cb) {

        executeAppScriptsWorkers(() -> {

            Object error = null;
            Object result = null;

            try {
                String privateKey = params.get(PRIVATE_KEY_PARAM).toString();
                // The message must be Base64. The decoded bytes are decrypted with a private key
                // parsed from its string form.
                byte[] decodedMessage = Base64.decode(params.get(MESSAGE_PARAM).toString().getBytes(), Base64.DEFAULT);
                result = RSAEncryptionUtil.decrypt(decodedMessage, RSAEncryptionUtil.getPrivateKeyFromString(privateKey));
            } catch (Exception e) {
                error = e.getMessage();
            } finally {
                // always answer the callback, whatever was thrown
                return toArray(error, result);
            }
        }, cb);
    }

    public void encrypt(Map params, @NonNull AsFunction cb) {
        executeAppScriptsWorkers(() -> {

            Object error = null;
            Object result = null;

            try {
                String publicKey = params.get(PUBLIC_KEY_PARAM).toString();
                byte[] encryptedBytes = RSAEncryptionUtil.encrypt(params.get(MESSAGE_PARAM).toString(), RSAEncryptionUtil.getPublicKeyFromString(publicKey));
                // Base64.DEFAULT inserts line breaks into long output, and the decode in decrypt
                // accepts them.
                String encodedMessage = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
                result = encodedMessage;
            } catch (Exception e) {
                error = e.getMessage();
            } finally {
                // always answer the callback, whatever was thrown
                return toArray(error, result);
            }
        }, cb);
    }
}
