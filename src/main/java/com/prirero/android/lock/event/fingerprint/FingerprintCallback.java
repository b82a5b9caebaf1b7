/*
 * Drives the fingerprint sensor for the lock screen and mirrors its progress in an icon and a text
 * view. The builder supplies the FingerprintManager, and startListening begins a session only when
 * hardware and enrolled fingerprints exist. The platform then calls the overrides below: help
 * hints, errors and failed matches show a warning that a delayed runnable resets after
 * ERROR_TIMEOUT_MILLIS, while success and errors not caused by this object go on to the Callback.
 * The mSelfCancelled flag, shared by stopListening and onAuthenticationError, keeps a deliberate
 * cancel from being shown as an error.
 */
package com.prirero.android.lock.event.fingerprint;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirero.android.R;
import com.prirero.android.helpers.TrHelper;

/**
 * Small helper class to manage text/icon around fingerprint authentication.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintCallback extends FingerprintManager.AuthenticationCallback {

    /**
     * Receives the outcome: onAuthenticated on a match, and onError only after an error text has
     * been visible for ERROR_TIMEOUT_MILLIS.
     */
    public interface Callback {
        void onAuthenticated();

        void onError();
    }

    /**
     * Translation keys looked up through TrHelper.find for the failed-match message and the idle
     * hint.
     */
    private static final String FINGERPRINT_NOT_RECOGNIZED_TEXT = "event_lock.error.fingerprint_not_recognized";
    private static final String TOUCH_SENSOR_TEXT = "event_lock.label.touch_sensor";

    private TrHelper trHelper;

    private final FingerprintManager mFingerprintManager;
    private final ImageView mIcon;
    private final TextView mErrorTextView;
    private final Callback mCallback;
    /**
     * Non-null only between startListening and stopListening, so stopListening uses it to tell
     * whether a session is running.
     */
    private CancellationSignal mCancellationSignal;

    /**
     * Set just before this object cancels, so the error callback that the cancel produces is
     * ignored; cleared on each start.
     */
    private boolean mSelfCancelled;

    /**
     * Builder class for {@link FingerprintCallback} which holds the fingerprint manager
     * and takes other arguments in the {@link #build} method.
     */
    public static class FingerprintUiHelperBuilder {

        private final FingerprintManager mFingerPrintManager;

        public FingerprintUiHelperBuilder(FingerprintManager fingerPrintManager) {
            mFingerPrintManager = fingerPrintManager;
        }

        public FingerprintCallback build(ImageView icon, TextView errorTextView, Callback callback) {
            return new FingerprintCallback(mFingerPrintManager, icon, errorTextView,
                    callback);
        }
    }

    /**
     * Constructor for {@link FingerprintCallback}. This method is expected to be called from
     * only the {@link FingerprintCallback.FingerprintUiHelperBuilder} class.
     */
    private FingerprintCallback(FingerprintManager fingerprintManager,
                                ImageView icon, TextView errorTextView, Callback callback) {

        trHelper = TrHelper.getInstance();
        mFingerprintManager = fingerprintManager;
        mIcon = icon;
        mErrorTextView = errorTextView;
        mCallback = callback;
    }

    public boolean isFingerprintAuthAvailable() {
        // Both checks are needed, since a sensor with no enrolled fingerprints cannot
        // authenticate.
        return mFingerprintManager.isHardwareDetected() && mFingerprintManager.hasEnrolledFingerprints();
    }

    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        if (!isFingerprintAuthAvailable()) {
            return;
        }
        // A cancelled CancellationSignal stays cancelled, so each session needs a new one.
        mCancellationSignal = new CancellationSignal();
        mSelfCancelled = false;
        mFingerprintManager.authenticate(cryptoObject, mCancellationSignal, 0 /* flags */, this, null);
        mIcon.setImageResource(R.drawable.ic_fp_40px);
    }

    public void stopListening() {
        if (mCancellationSignal != null) {
            mSelfCancelled = true;
            // Cancelling makes the platform report an error; mSelfCancelled is set first so
            // onAuthenticationError skips it.
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }
    @Override
    public void onAuthenticationError(int errMsgId, final CharSequence errString) {
        // Errors from stopListening are dropped; others are shown and the Callback hears of them
        // after the same 1600 ms delay.
        if (!mSelfCancelled) {
            showError(errString);
            mIcon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCallback.onError();
                }
            }, ERROR_TIMEOUT_MILLIS);
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        showError(helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        // The finger was read but not matched; the session keeps running, so only the text and
        // icon change.
        showError(trHelper.find(FINGERPRINT_NOT_RECOGNIZED_TEXT));
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // Drops a pending reset so it cannot rewrite the hint after a successful match.
        mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
        mCallback.onAuthenticated();
    }

    private void showError(CharSequence error) {
        mIcon.setImageResource(R.drawable.ic_fingerprint_error);
        mErrorTextView.setText(error);
        mErrorTextView.setTextColor(mErrorTextView.getResources().getColor(R.color.warning_color, null));
        // Removing before posting restarts the timer, so three quick failures give one reset 1600
        // ms after the last.
        mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
        mErrorTextView.postDelayed(mResetErrorTextRunnable, ERROR_TIMEOUT_MILLIS);
    }

    /**
     * Restores the idle state: hint colour, touch-sensor text and the normal fingerprint icon.
     */
    Runnable mResetErrorTextRunnable = new Runnable() {
        @Override
        public void run() {
            mErrorTextView.setTextColor(
                    mErrorTextView.getResources().getColor(R.color.hint_color, null));
            mErrorTextView.setText(trHelper.find(TOUCH_SENSOR_TEXT));
            mIcon.setImageResource(R.drawable.ic_fp_40px);
        }
    };

    private static final long ERROR_TIMEOUT_MILLIS = 1600L;


}
