/*
 * Prepares fingerprint unlocking and acts on its success. The constructor creates an AES key in
 * the Android keystore that needs user authentication, builds an encrypting cipher over it and
 * gives the view a CryptoObject wrapping that cipher; if key generation throws a checked
 * exception, it only logs and the view gets no crypto object. When the view reports a match,
 * fingerprintAuthSuccess flags the stored lock data as using fingerprint, hides the dialog and
 * dismisses the parent lock view, then hands the activity to EventLockManager.
 */
package com.prirero.android.lock.event.fingerprint;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.common.base.Preconditions;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.lock.data.LockData;
import com.prirero.android.lock.event.data.LockDataRepository;
import com.prirero.android.lock.event.managers.EventLockManager;
import com.prirero.android.lock.event.show.ShowLockContract;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class FingerprintPresenter implements FingerprintContract.UserActionListener {

    /**
     * Name of the Android keystore provider, used both to generate the key and to load it again in
     * initCipher.
     */
    private static final String KEYGENERATOR_PROVIDER = "AndroidKeyStore";
    private static final String KEYSTORE_ALIAS_NAME = "lock_key";
    private static final String TAG = "FingerprintPresenter";
    /**
     * Must agree with the CBC block mode and PKCS7 padding set in generateKey, as the keystore
     * refuses a cipher outside the key's allowed modes.
     */
    private static final String CIPHER_TRASFORMATION =
            "AES/CBC/PKCS7Padding";

    private FingerprintContract.View fingerprintView;
    private Cipher cipher;

    private LockDataRepository lockDataRepository;


    @TargetApi(Build.VERSION_CODES.M)
    public FingerprintPresenter(@NonNull LockDataRepository lockDataRepository,
                         @NonNull FingerprintContract.View fingerprintView) {

        this.lockDataRepository = Preconditions.checkNotNull(lockDataRepository,
                "LockDataRepository is NULL!");

        this.fingerprintView = Preconditions.checkNotNull(fingerprintView,
                "FingerprintView is NULL!");


        try {

            // Runs on every construction, creating a key under the same alias each time a
            // presenter is built.
            generateKey();

            // The crypto object is set only when the cipher initialises; the dialog then starts
            // listening in onResume.
            if(initCipher()) {

                FingerprintManager.CryptoObject cryptoObject =
                        new FingerprintManager.CryptoObject(cipher);
                fingerprintView.setCryptoObject(cryptoObject);
            }

        } catch (NoSuchProviderException | NoSuchAlgorithmException | KeyStoreException
                | IOException | CertificateException | InvalidAlgorithmParameterException e) {
            // Keystore failures inside initCipher arrive as RuntimeException, which this catch
            // does not cover.
            PrireRoLog.e(TAG, "Fingerprint auth is not available, was not able to generate a key " + e);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void generateKey() throws NoSuchProviderException,
            NoSuchAlgorithmException, KeyStoreException, IOException,
            CertificateException, InvalidAlgorithmParameterException {

        final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null);

        final KeyGenerator keyGenerator = KeyGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_AES, KEYGENERATOR_PROVIDER);

        final KeyGenParameterSpec keyGenParameterSpec =
                new KeyGenParameterSpec.Builder(KEYSTORE_ALIAS_NAME,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(
                                KeyProperties.ENCRYPTION_PADDING_PKCS7).build();

        keyGenerator.init(keyGenParameterSpec);
        keyGenerator.generateKey();

    }


    @TargetApi(Build.VERSION_CODES.M)
    private boolean initCipher() {

        try {
            final KeyStore keyStore = KeyStore.getInstance(KEYGENERATOR_PROVIDER);
            keyStore.load(null);
            // Keystore-held keys take no password, hence null.
            SecretKey key = (SecretKey) keyStore.getKey(KEYSTORE_ALIAS_NAME,
                    null);
            try {
                cipher = Cipher.getInstance(CIPHER_TRASFORMATION);
                cipher.init(Cipher.ENCRYPT_MODE, key);
                return true;
            } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
                // A missing algorithm or padding returns false and leaves the view without a
                // crypto object, while keystore errors are thrown below instead.
                return false;
            }

        } catch (KeyStoreException | CertificateException
                | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    private void setUseFingerprintInLockData() {
        LockData lockData = lockDataRepository.getUserData();
        // The flag is set only on an existing record; the save runs either way, with a callback
        // that does nothing.
        if(lockData != null) {
            lockData.setUseFingerprint(true);
        }

        lockDataRepository.saveUserData(lockData, new LockDataRepository.SaveLockDataCallback() {
            @Override
            public void onLockDataSaved() {

            }
        });
    }

    @Override
    public void fingerprintAuthSuccess() {

        Fragment view = fingerprintView.getParentView();
        // Nothing happens unless the dialog is nested in a ShowLockContract.View, so a match
        // elsewhere has no effect.
        if(view != null && view instanceof ShowLockContract.View) {

            // Lock data is saved before the dialog is hidden and the parent dismissed;
            // EventLockManager gets the activity once the parent reports it has been dismissed.
            setUseFingerprintInLockData();

            fingerprintView.hide();
            ((ShowLockContract.View) fingerprintView.getParentView()).dismiss(new ShowLockContract.View.ViewDismissedCallback() {
                @Override
                public void onDismissed(PrireRoActivity prireRoActivity) {
                    EventLockManager.getInstance().lockDismissed(prireRoActivity);
                }
            });
         }
    }

}
