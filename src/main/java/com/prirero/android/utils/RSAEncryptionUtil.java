/*
 * Converts RSA keys between Base64 text and key objects, and runs RSA with OAEP (SHA-1, MGF1) on
 * strings. encrypt and decrypt take their key as an argument and never read the stored keys. The
 * static fields are set only through the two setters and are read by the presence checks and the
 * string-representation getters. Key text uses Base64 flag 0, the Android default, and decoding
 * with the same flag accepts what the getters produce.
 */
package com.prirero.android.utils;

import android.util.Base64;

import androidx.annotation.Nullable;

import com.google.common.base.Verify;

import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts and decrypts strings with RSA and holds the current key pair.
 */
public class RSAEncryptionUtil {
    private static final String TAG = "RSAEncryptionUtil";

    public static final String ALGORITHM = "RSA";

    /**
     * Static, so the pair is shared across the whole process and stays null until set from a
     * string.
     */
    private static PrivateKey privateKey;
    private static PublicKey publicKey;

    public static boolean areKeysPresent() {
        return (privateKey != null && publicKey != null);
    }

    /**
     * Decrypt text using private key.
     *
     * @param text       :
     *                   The encrypted text to be decrypted
     * @param privateKey :
     *                   The Key used to do the decryption
     * @return Plain text
     * @throws java.lang.Exception if the cipher cannot be set up or decryption fails
     */
    public static String decrypt(byte[] text, PrivateKey privateKey) throws Exception {
        byte[] dectyptedText;
        try {
            // get an RSA cipher object
            final Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding");
            // decrypt the text using the private key
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            dectyptedText = cipher.doFinal(text);
        } catch (Exception ex) {
            PrireRoLog.e(TAG, ex.getMessage());
            throw ex;
        }

        return new String(dectyptedText);

    }

    /**
     * OAEP with SHA-1 limits one call's plaintext to the modulus size minus 42 bytes, e.g. 214
     * bytes for a 2048-bit key. Longer text makes doFinal throw, which is logged and rethrown.
     */
    public static byte[] encrypt(String text, PublicKey key) throws Exception {
        byte[] cipherText;
        try {
            // get an RSA cipher object
            final Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding");
            // encrypt the plain text using the public key
            cipher.init(Cipher.ENCRYPT_MODE, key);
            cipherText = cipher.doFinal(text.getBytes());
        } catch (Exception ex) {
            PrireRoLog.e(TAG, ex.getMessage());
            throw ex;
        }

        return cipherText;
    }

    @Nullable
    public static PrivateKey getPrivateKeyFromString(String privateKeyStr) throws Exception {
        try {
            // Expects Base64 of a PKCS#8 DER private key. Malformed Base64 raises
            // IllegalArgumentException, which is not caught here and so is not logged.
            byte[] privateKeyBytes = Base64.decode(privateKeyStr, 0);

            PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");

            return keyFactory.generatePrivate(privateKeySpec);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            PrireRoLog.e(TAG, e.toString());
            throw e;
        }
    }

    public static String getPrivateKeyStringRepresentation() {
        // Throws VerifyException until a private key has been set. The output is PKCS#8, so
        // getPrivateKeyFromString accepts it back.
        Verify.verifyNotNull(privateKey, "Private Key is NULL!");
        return Base64.encodeToString(privateKey.getEncoded(), 0);
    }

    @Nullable
    public static PublicKey getPublicKeyFromString(String publicKeyStr) throws Exception {
        try {
            byte[] publicKeyBytes = Base64.decode(publicKeyStr, 0);
            // Expects Base64 of an X.509 SubjectPublicKeyInfo structure, which is the form
            // getPublicKeyStringRepresentation produces.
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");

            return keyFactory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            PrireRoLog.e(TAG, e.toString());
            throw e;
        }
    }

    public static String getPublicKeyStringRepresentation() {
        Verify.verifyNotNull(publicKey, "Public Key is NULL!");
        return Base64.encodeToString(publicKey.getEncoded(), 0);
    }

    public static String getStringKeyRepresentation(Key key) {
        Verify.verifyNotNull(key, "Key is NULL!");
        return Base64.encodeToString(key.getEncoded(), 0);
    }

    public static boolean isPrivateKeyPresent() {
        return privateKey != null;
    }

    public static boolean isPublicKeyPresent() {
        return publicKey != null;
    }

    /**
     * Any parse failure propagates and leaves the previous private key in place, since the
     * assignment never runs.
     */
    public static void setPrivateKeyWithString(String privateKeyStr) throws Exception {
        privateKey = getPrivateKeyFromString(privateKeyStr);

    }

    /**
     * Unlike the private-key setter, failures are logged and swallowed. The previous public key,
     * possibly null, stays in place, so callers can check isPublicKeyPresent afterwards.
     */
    public static void setPublicKeyWithString(String publicKeyStr) {
        try {
            publicKey = getPublicKeyFromString(publicKeyStr);
        } catch (Exception e) {
            PrireRoLog.e("EncryptionUtil", e.toString());
        }
    }
}
