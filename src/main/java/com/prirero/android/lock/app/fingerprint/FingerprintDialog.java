/*
 * A non-cancelable dialog fragment that asks for a fingerprint to unlock. onCreate builds a
 * FingerprintPresenter, whose constructor hands back a crypto object through setCryptoObject.
 * onCreateView wires the icon and hint into a FingerprintCallback, and onResume starts listening
 * only if that crypto object was set. A recognized fingerprint goes through onAuthenticated to the
 * presenter. Both buttons and the presenter close the dialog through hide, which stops listening
 * and then dismisses once an activity is visible.
 */
package com.prirero.android.lock.app.fingerprint;

import android.annotation.TargetApi;
import android.app.Dialog;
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

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.lock.app.data.Injection;

public class FingerprintDialog extends DialogFragment implements FingerprintContract.View, FingerprintCallback.Callback {

    private static final String BUTTON_TEXT = "app_lock.label.enter_master_password";
    private static final String NO_FINGERPRINT_REGISTERED_TEXT = "app_lock.error.fingerprint_setup_android";
    private static final String TITLE_TEXT = "app_lock.label.unlock_event";
    private static final String HINT_TEXT = "app_lock.label.touch_sensor";

    private FingerprintManager.CryptoObject cryptoObject;
    private FingerprintCallback fingerprintCallback;
    private FingerprintContract.UserActionListener userActionListener;

    private TrHelper trHelper = TrHelper.getInstance();

    public static FingerprintDialog newInstance() {

        return new FingerprintDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
        // Creating the presenter here, before onCreateView and onResume, lets its constructor set
        // cryptoObject before onResume reads it.
        userActionListener = new FingerprintPresenter(Injection.provideLockDataRepository(), this);
    }

    @Nullable
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        Dialog dialog = getDialog();
        dialog.setTitle(trHelper.findBundled(TITLE_TEXT));
        // Not cancelable, so back presses and outside taps do not close the dialog; only hide
        // does.
        setCancelable(false);
        View v = inflater.inflate(R.layout.fingerprint_dialog, container, false);
        ((TextView) v.findViewById(R.id.fingerprintHint)).setText(trHelper.findBundled(HINT_TEXT));

        Button cancelButton = (Button) v.findViewById(R.id.cancel);
        cancelButton.setText(trHelper.find("general.cancel"));
        // The cancel button and the master-password button both only close the dialog.
        cancelButton.setOnClickListener(view -> hide());

        Button enterMasterButton = (Button) v.findViewById(R.id.use_master_button);
        enterMasterButton.setText(trHelper.findBundled(BUTTON_TEXT));
        enterMasterButton.setOnClickListener(view -> hide());

        FingerprintManager fingerprintManager = (FingerprintManager) PrireRoApplication.getInstance().getSystemService(Context.FINGERPRINT_SERVICE);

        // The callback holds the icon and hint views weakly and reports back to this dialog.
        fingerprintCallback = new FingerprintCallback.FingerprintUiHelperBuilder(
                fingerprintManager).build((ImageView) v.findViewById(R.id.fingerprintIcon),
                (TextView) v.findViewById(R.id.fingerprintHint), FingerprintDialog.this);

        showNoFingerprintAlertIfNecessary(v);

        return v;
    }

    private void showNoFingerprintAlertIfNecessary(View v) {

        // Shows the setup message when the device lacks fingerprint hardware or enrolled
        // fingerprints, and hides it otherwise.
        if (!fingerprintCallback.isFingerprintAuthAvailable()) {
            TextView noFingerprintAlertTextView = (TextView) v.findViewById(R.id.noFingerprintAlertTextView);
            noFingerprintAlertTextView.setText(trHelper.findBundled(NO_FINGERPRINT_REGISTERED_TEXT));
            noFingerprintAlertTextView.setVisibility(View.VISIBLE);
        } else {
            v.findViewById(R.id.noFingerprintAlertTextView).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // cryptoObject stays null when the presenter could not create the key or cipher, and
        // listening never starts then.
        if (cryptoObject != null) {
            fingerprintCallback.startListening(cryptoObject);
        }
    }

    @Override
    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {

        this.cryptoObject = cryptoObject;
    }

    @Override
    public void onAuthenticated() {
        // Callback from FingerprintCallback
        userActionListener.fingerprintAuthSuccess();
    }

    @Override
    public void onError() {
    }

    @Override
    public void show(FragmentManager fm) {

        show(fm, "fingerprint_dialog");
    }

    @Override
    public void hide() {

        // Listening stops before dismissal, so the cancel error that follows is ignored by
        // FingerprintCallback.
        fingerprintCallback.stopListening();
        // AppHelper defers the dismissal until an activity is visible.
        AppHelper.INSTANCE.onActivityVisible(foregroundActivity -> dismiss());
    }

    @Nullable
    @Override
    public Fragment getParentView() {

        return getParentFragment();
    }
}
