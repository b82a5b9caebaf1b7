/*
 * On construction, generates an AES key in the Android keystore that needs fingerprint
 * authentication for every use. It then opens an encrypting cipher with that key and hands the
 * cipher to the view as a FingerprintManager.CryptoObject. Key-generation failures are logged and
 * leave the view without a crypto object, while keystore failures inside initCipher are rethrown
 * as RuntimeException. On successful authentication it resets the failed-attempt count, marks the
 * stored lock data to use fingerprint, hides the dialog and dismisses the parent lock screen.
 */
package com.prirero.android.lock.app.fingerprint;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.prirero.android.lock.app.data.AppLockDataRepository;
import com.prirero.android.lock.app.managers.AppLockManager;
import com.prirero.android.lock.app.managers.ResetAppDataManager;
import com.prirero.android.lock.app.show.ShowLockContract;
import com.prirero.android.lock.data.LockData;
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

import static android.os.Build.VERSION_CODES.M;

public class FingerprintPresenter implements FingerprintContract.UserActionListener {

    private static final String TAG = FingerprintPresenter.class.getSimpleName();

    /**
     * Resolves to AES/CBC/PKCS7Padding, the same block mode and padding that generateKey allows
     * for the key.
     */
    private static final String CIPHER_TRASFORMATION = KeyProperties.KEY_ALGORITHM_AES
            + "/" + KeyProperties.BLOCK_MODE_CBC
            + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7;
    /**
     * Alias shared by generateKey and initCipher.
     */
    private static final String KEYSTORE_ALIAS_NAME = "lock_key";
    private static final String KEYGENERATOR_PROVIDER = "AndroidKeyStore";

    private AppLockDataRepository lockDataRepository;

    private FingerprintContract.View fingerprintView;

    private Cipher cipher;
    private ResetAppDataManager resetAppDataManager = ResetAppDataManager.getInstance();

    @TargetApi(M)
    public FingerprintPresenter(@NonNull AppLockDataRepository appLockDataRepository, @NonNull FingerprintContract.View fingerprintView) {

        lockDataRepository = Preconditions.checkNotNull(appLockDataRepository, "LockDataRepository is NULL!");
        this.fingerprintView = Preconditions.checkNotNull(fingerprintView, "FingerprintView is NULL!");

        try {
            // The key must exist before initCipher looks it up by alias. Each presenter
            // construction generates a key under the same alias.
            generateKey();
            // A false result means the cipher transformation is unavailable, and the view then
            // gets no crypto object.
            if (initCipher()) {
                FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);
                fingerprintView.setCryptoObject(cryptoObject);
            }

        } catch (NoSuchProviderException | NoSuchAlgorithmException | KeyStoreException | IOException | CertificateException | InvalidAlgorithmParameterException e) {
            PrireRoLog.e(TAG, "Fingerprint auth is not available, was not able to generate a key " + e);
        }
    }

    @TargetApi(M)
    private boolean initCipher() {

        try {
            KeyStore keyStore = KeyStore.getInstance(KEYGENERATOR_PROVIDER);
            keyStore.load(null);
            // The key is read from the AndroidKeyStore provider that generateKey used to create
            // it.
            SecretKey key = (SecretKey) keyStore.getKey(KEYSTORE_ALIAS_NAME, null);
            try {
                cipher = Cipher.getInstance(CIPHER_TRASFORMATION);
            } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
                return false;
            }

            // Binding the cipher to the fingerprint-protected key is what lets
            // FingerprintManager.authenticate unlock it for use.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    @Override
    public void fingerprintAuthSuccess() {

        // Acts only when the dialog sits inside a fragment that implements ShowLockContract.View.
        // Otherwise the success is ignored and the dialog stays open.
        if (fingerprintView.getParentView() != null && fingerprintView.getParentView() instanceof ShowLockContract.View) {
            // Resets attempts and marks fingerprint use before the dialog closes. The parent lock
            // is dismissed last, and it reports the activity to AppLockManager.onLockDismissed.
            resetAppDataManager.resetLeftAttempts();
            setUseFingerprintInLockData();
            fingerprintView.hide();
            ((ShowLockContract.View) fingerprintView.getParentView()).dismiss(activity -> AppLockManager.getInstance().onLockDismissed(activity));
        }
    }

    private void setUseFingerprintInLockData() {

        LockData lockData = lockDataRepository.getUserData();
        // Nothing is saved when no lock data is stored, and the save callback takes no action.
        if (lockData != null) {
            lockData.setUseFingerprint(true);
            lockDataRepository.saveUserData(lockData, new AppLockDataRepository.SaveLockDataCallback() {
                @Override
                public void onLockDataSaved() {

                }
            });
        }
    }

    /**
     * Generates an AES key in the Android Keystore. Every use of the key must
     * be authorized by the user authenticating with fingerprint.
     */
    @TargetApi(M)
    public void generateKey() throws NoSuchProviderException, NoSuchAlgorithmException,
            KeyStoreException, CertificateException, IOException, InvalidAlgorithmParameterException {

        KeyGenerator keyGenerator = null;
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null);

        // Using the AndroidKeyStore provider puts the key in the same store that initCipher reads.
        keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYGENERATOR_PROVIDER);

        // Set the alias of the entry in Android KeyStore where the key will appear
        // and the constrains on its use
        keyGenerator.init(new KeyGenParameterSpec.Builder(KEYSTORE_ALIAS_NAME,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setUserAuthenticationRequired(true)
                .setEncryptionPaddings(
                        KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .build());
        keyGenerator.generateKey();
    }
}
