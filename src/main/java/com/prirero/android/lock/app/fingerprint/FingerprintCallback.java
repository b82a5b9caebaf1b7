/*
 * Reacts to FingerprintManager authentication events and mirrors them on a fingerprint icon and a
 * status text view. startListening starts authentication with a fresh CancellationSignal when
 * hardware and enrolled fingerprints exist. stopListening cancels it and marks the cancel as
 * self-made, so the error callback it causes is ignored. Failures and help messages show a warning
 * icon and text, which resetErrorTextRunnable reverts to the touch-sensor hint after 1600 ms.
 * Success and other errors are passed to the Callback. Both views are held weakly, and each update
 * first checks that they still exist.
 */
package com.prirero.android.lock.app.fingerprint;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirero.android.R;
import com.prirero.android.helpers.TrHelper;

import java.lang.ref.WeakReference;

import static android.os.Build.VERSION_CODES.M;

@TargetApi(M)
public class FingerprintCallback extends FingerprintManager.AuthenticationCallback {

    /**
     * Receives the outcome: onAuthenticated on success, and onError 1600 ms after an error that
     * this object did not cause itself.
     */
    public interface Callback {
        void onAuthenticated();

        void onError();
    }

    private final FingerprintManager fingerprintManager;
    /**
     * Delay before the error text is reset and before Callback.onError is called.
     */
    private static final long ERROR_TIMEOUT_MILLIS = 1600;
    private final WeakReference<ImageView> fingerprintImageWeak;
    private WeakReference<TextView> textViewWeak;
    private static final String TOUCH_SENSOR_TEXT = "app_lock.label.touch_sensor";
    private static final String FINGERPRINT_NOT_RECOGNIZED_TEXT = "app_lock.error.fingerprint_not_recognized";
    private final Callback callback;
    private CancellationSignal cancellationSignal;
    /**
     * Set by stopListening so an error reported after this object's own cancel is neither shown
     * nor passed on. startListening clears it again.
     */
    private boolean selfCancelled;

    private TrHelper trHelper = TrHelper.getInstance();

    /**
     * Restores the hint color, the touch-sensor text and the normal icon. It does nothing if
     * either view has been collected.
     */
    Runnable resetErrorTextRunnable = new Runnable() {

        @Override
        public void run() {

            if (textViewWeak.get() != null && fingerprintImageWeak.get() != null) {

                textViewWeak.get().setTextColor(textViewWeak.get().getResources().getColor(R.color.hint_color, null));
                textViewWeak.get().setText(trHelper.findBundled(TOUCH_SENSOR_TEXT));
                fingerprintImageWeak.get().setImageResource(R.drawable.ic_fp_40px);
            }
        }
    };

    /**
     * Builder class for {@link FingerprintCallback} which holds the fingerprint manager
     * and takes other arguments in the {@link #build} method.
     */
    public static class FingerprintUiHelperBuilder {
        private final FingerprintManager fingerPrintManager;

        public FingerprintUiHelperBuilder(FingerprintManager fingerPrintManager) {
            this.fingerPrintManager = fingerPrintManager;
        }

        /**
         * Builds {@link FingerprintCallback} instance.
         */
        public FingerprintCallback build(ImageView fingerprintIcon, TextView fingerprintStatus,
                                         Callback callback) {
            return new FingerprintCallback(fingerPrintManager, fingerprintIcon, fingerprintStatus,
                    callback);
        }
    }

    /**
     * Constructor for {@link FingerprintCallback}. This method is expected to be called from
     * only the {@link FingerprintUiHelperBuilder} class.
     */
    private FingerprintCallback(
            FingerprintManager fingerprintManager,
            ImageView fingerprintIcon,
            TextView fingerprintStatus,
            Callback callback) {
        this.fingerprintManager = fingerprintManager;
        fingerprintImageWeak = new WeakReference<>(fingerprintIcon);
        textViewWeak = new WeakReference<>(fingerprintStatus);
        this.callback = callback;
    }

    public boolean isFingerprintAuthAvailable() {
        return fingerprintManager.isHardwareDetected()
                && fingerprintManager.hasEnrolledFingerprints();
    }

    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        // Without hardware or enrolled fingerprints no signal is created, so a later stopListening
        // does nothing.
        if (!isFingerprintAuthAvailable()) {
            return;
        }
        // A new signal is needed on each start because a cancelled signal stays cancelled.
        cancellationSignal = new CancellationSignal();
        selfCancelled = false;
        // Uses flags 0 and a null handler; results arrive through the overrides below.
        fingerprintManager
                .authenticate(cryptoObject, cancellationSignal, 0 /* flags */, this, null);
        if (fingerprintImageWeak.get() != null) {
            fingerprintImageWeak.get().setImageResource(R.drawable.ic_fp_40px);
        }
    }

    public void stopListening() {
        // The null check makes repeated calls, or calls before startListening, do nothing.
        if (cancellationSignal != null) {
            selfCancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // Errors after stopListening are dropped. Others are shown, and they reach the Callback
        // after the error delay only if the icon view still exists.
        if (!selfCancelled) {
            if (fingerprintImageWeak.get() != null) {
                showError(errString);
                fingerprintImageWeak.get().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError();
                    }
                }, ERROR_TIMEOUT_MILLIS);
            }
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        showError(helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        showError(trHelper.findBundled(FINGERPRINT_NOT_RECOGNIZED_TEXT));
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // The pending text reset is cancelled first so it cannot change the views afterwards. The
        // Callback hears of the success only while the status view is still present.
        if (textViewWeak.get() != null) {
            textViewWeak.get().removeCallbacks(resetErrorTextRunnable);
            callback.onAuthenticated();
        }
    }

    private void showError(CharSequence error) {
        if (textViewWeak.get() != null && fingerprintImageWeak.get() != null) {
            fingerprintImageWeak.get().setImageResource(R.drawable.ic_fingerprint_error);
            textViewWeak.get().setText(error);
            textViewWeak.get().setTextColor(
                    textViewWeak.get().getResources().getColor(R.color.warning_color, null));
            // Removing the pending reset before posting restarts the 1600 ms timer. A burst of
            // errors therefore reverts 1600 ms after the last one.
            textViewWeak.get().removeCallbacks(resetErrorTextRunnable);
            textViewWeak.get().postDelayed(resetErrorTextRunnable, ERROR_TIMEOUT_MILLIS);
        }
    }
}
