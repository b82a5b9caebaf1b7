/*
 * Shows a fixed, translated missing-SD-card alert with an icon and no buttons.
 */
package com.prirero.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.prirero.android.R;
import com.prirero.android.helpers.TrHelper;

public class NoStorageDialog extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setRetainInstance(true);
        // With no buttons and cancelling turned off, back presses and outside taps leave it open
        // until code dismisses it.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(TrHelper.getInstance().find("general.sd_card_missed"))
                .setMessage(TrHelper.getInstance().find("general.insert_sd_card"))
                .setIcon(R.drawable.alert)
                .create();
    }
}
