/*
 * Dialog fragment asking the user to touch the fingerprint sensor to unlock. onCreate builds a
 * FingerprintPresenter, which may pass back a crypto object through setCryptoObject; onCreateView
 * inflates the layout, wires the master-password button to hide() and builds a FingerprintCallback
 * over the icon and hint views; onResume starts listening only if a crypto object was set. A match
 * is forwarded to the presenter, which decides whether the lock closes.
 */
package com.prirero.android.lock.event.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.lock.event.data.Injection;

public class FingerprintDialog extends DialogFragment implements FingerprintContract.View, FingerprintCallback.Callback {

    /**
     * Translation keys resolved through TrHelper for the title, hint, missing-fingerprint alert
     * and button label.
     */
    private static final String TITLE_TEXT = "event_lock.label.unlock_event";
    private static final String HINT_TEXT = "event_lock.label.touch_sensor";
    private static final String NO_FINGERPRINT_REGISTERED_TEXT =
            "event_lock.error.fingerprint_setup_android";

    private static final String BUTTON_TEXT = "event_lock.label.enter_master_password";

    private FingerprintContract.UserActionListener userActionListener;

    private FingerprintManager.CryptoObject cryptoObject;
    private FingerprintCallback fingerprintCallback;
    private TrHelper trHelper = TrHelper.getInstance();

    public static FingerprintDialog newInstance() {

        return new FingerprintDialog();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);

        // The presenter's constructor prepares the key and may call setCryptoObject on this
        // dialog, so it is built here, before onResume reads cryptoObject.
        userActionListener = new FingerprintPresenter(Injection.provideLockDataRepository(), this);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().setTitle(trHelper.find(TITLE_TEXT));
        // Back presses and outside taps cannot close it, so leaving goes through hide(), which
        // stops the sensor first.
        setCancelable(false);

        View v = inflater.inflate(R.layout.fingerprint_dialog, container, false);

        TextView tv = v.findViewById(R.id.fingerprintHint);
        tv.setText(trHelper.find(HINT_TEXT));

        Button cancelButton = v.findViewById(R.id.use_master_button);
        cancelButton.setText(trHelper.find(BUTTON_TEXT));
        // The click only calls hide(): the sensor session is cancelled and the dialog dismissed.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        FingerprintManager fingerprintManager = (FingerprintManager) PrireRoApplication.getInstance().getSystemService(Context.FINGERPRINT_SERVICE);
        // The hint view doubles as the error view, so error texts replace the hint until the
        // callback's reset restores it.
        fingerprintCallback = new FingerprintCallback.FingerprintUiHelperBuilder(fingerprintManager)
                .build((ImageView) v.findViewById(R.id.fingerprintIcon),
                        (TextView) v.findViewById(R.id.fingerprintHint), this);

        showNoFingerprintAlertIfNecessary(v);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a crypto object no session starts and the dialog shows only its hint.
        if(cryptoObject != null) {
            fingerprintCallback.startListening(cryptoObject);
        }
    }

    @Override
    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        this.cryptoObject = cryptoObject;
    }

    @Override
    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, "fingerprint_dialog");
    }

    @Override
    public void hide() {
        // Stopping before dismissing marks the cancel as self-made, so no error text or onError
        // follows.
        fingerprintCallback.stopListening();
        this.dismiss();
    }

    @Override
    public Fragment getParentView() {
        return this.getParentFragment();
    }

    private void showNoFingerprintAlertIfNecessary(View v) {
         // The alert appears when the device has no sensor or no enrolled fingerprint, and is
         // hidden otherwise.
         if(!fingerprintCallback.isFingerprintAuthAvailable()) {
             TextView tv = v.findViewById(R.id.noFingerprintAlertTextView);
             tv.setText(trHelper.find(NO_FINGERPRINT_REGISTERED_TEXT));
             tv.setVisibility(View.VISIBLE);
         } else {
             v.findViewById(R.id.noFingerprintAlertTextView).setVisibility(View.GONE);
         }
    }

    @Override
    public void onAuthenticated() {
       // The presenter decides what a match means; this dialog only forwards it.
       userActionListener.fingerprintAuthSuccess();

    }

    @Override
    public void onError() {

    }
}
