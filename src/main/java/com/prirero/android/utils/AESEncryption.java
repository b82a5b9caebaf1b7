package com.prirero.android.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts texts that were encrypted with a passphrase (the event's private key) in the common
 * OpenSSL/CryptoJS form: base64 of "Salted__", an 8-byte salt and the AES-256-CBC cipher text,
 * with key and IV derived from the passphrase and salt by EVP_BytesToKey (MD5, one round).
 */
public class AESEncryption {

    private static final byte[] SALTED_PREFIX = "Salted__".getBytes(StandardCharsets.US_ASCII);
    private static final int SALT_LENGTH = 8;
    private static final int KEY_LENGTH = 32;
    private static final int IV_LENGTH = 16;

    private final byte[] passphrase;

    /**
     * The passphrase must be encoded as UTF-8 here, as it was when encrypting, or the derived key
     * differs.
     */
    public AESEncryption(String passphrase) {
        this.passphrase = passphrase.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * @param encrypted base64 text as described above
     * @return the UTF-8 plain text
     * @throws Exception when the text is not in that form or the passphrase does not fit
     */
    public String decrypt(String encrypted) throws Exception {
        // Base64.DEFAULT accepts line breaks; text that is not base64 makes decode throw
        // IllegalArgumentException.
        final byte[] data = Base64.decode(encrypted, Base64.DEFAULT);
        // The header is 16 bytes, 8 for the prefix and 8 for the salt. Shorter input, or input
        // without the prefix, is rejected before any decryption.
        if (data.length < SALTED_PREFIX.length + SALT_LENGTH
                || !Arrays.equals(Arrays.copyOfRange(data, 0, SALTED_PREFIX.length), SALTED_PREFIX)) {
            throw new IllegalArgumentException("Encrypted text has no salt header");
        }
        final byte[] salt = Arrays.copyOfRange(data, SALTED_PREFIX.length, SALTED_PREFIX.length + SALT_LENGTH);
        final byte[] cipherText = Arrays.copyOfRange(data, SALTED_PREFIX.length + SALT_LENGTH, data.length);

        // 48 bytes: bytes 0 to 31 are the AES-256 key, and bytes 32 to 47 are the IV.
        final byte[] keyAndIv = deriveKeyAndIv(salt);
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec(keyAndIv, 0, KEY_LENGTH, "AES"),
                new IvParameterSpec(keyAndIv, KEY_LENGTH, IV_LENGTH));
        // A wrong passphrase usually fails the padding check in doFinal with BadPaddingException,
        // but it can also pass and give meaningless text.
        return new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8);
    }

    /**
     * EVP_BytesToKey with MD5: D_i = MD5(D_(i-1) || passphrase || salt), concatenated until there
     * are enough bytes for the key and the IV.
     */
    private byte[] deriveKeyAndIv(byte[] salt) throws Exception {
        final MessageDigest md5 = MessageDigest.getInstance("MD5");
        final byte[] result = new byte[KEY_LENGTH + IV_LENGTH];
        // Empty at first, so the first round hashes only the passphrase and the salt.
        byte[] block = new byte[0];
        int filled = 0;
        // MD5 gives 16 bytes a round, so three rounds fill the 48: D1 and D2 make the key and D3
        // the IV.
        while (filled < result.length) {
            md5.reset();
            md5.update(block);
            md5.update(passphrase);
            md5.update(salt);
            block = md5.digest();
            final int count = Math.min(block.length, result.length - filled);
            System.arraycopy(block, 0, result, filled, count);
            filled += count;
        }
        return result;
    }
}
