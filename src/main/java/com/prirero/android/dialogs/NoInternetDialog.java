/*
 * Tells the user the internet connection is missing and offers Cancel plus shortcuts to Wi-Fi and
 * mobile network settings. Each shortcut button is added only when some activity can handle its
 * settings intent, so either button may be absent. Cancelling notifies an optional listener, while
 * opening settings closes the dialog without that callback.
 */
package com.prirero.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.prirero.android.R;
import com.prirero.android.helpers.TrHelper;

public class NoInternetDialog extends DialogFragment {
    public interface NoInternetDialogListener {
        void onDismissDialog();
    }

    private NoInternetDialogListener noInternetDialogListener;

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        if (noInternetDialogListener != null)
            noInternetDialogListener.onDismissDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setRetainInstance(true);

        TrHelper trHelper = TrHelper.getInstance();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(trHelper.findBundled("instantiation.internet_connection_missed"))
                .setMessage(trHelper.findBundled("instantiation.turn_on_internet_connection"))
                .setNegativeButton(trHelper.findBundled("general.cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                })
                .setIcon(R.drawable.alert);

        final Intent wiFiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);

        if (wiFiIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            builder.setPositiveButton(trHelper.findBundled("instantiation.turn_on_wifi"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Both shortcuts use the same request code, so a result cannot show which
                    // shortcut was opened.
                    startActivityForResult(wiFiIntent, 27083);
                }
            });
        }

        Intent networkingIntent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);

        // Falls back to an explicit phone settings component when no activity handles the roaming
        // settings action.
        if (networkingIntent.resolveActivity(getActivity().getPackageManager()) == null)
            networkingIntent.setComponent(new ComponentName("com.android.phone", "com.android.phone.Settings"));
        // Checked again after the fallback; if neither target resolves, no neutral button is
        // shown.
        if (networkingIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // A final copy so the anonymous listener can capture it.
            final Intent finalNetworkingIntent = networkingIntent;
            builder.setNeutralButton(trHelper.findBundled("instantiation.turn_on_networking_internet"), new DialogInterface
                    .OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    startActivityForResult(finalNetworkingIntent, 27083);
                }
            });
        }

        return builder.create();
    }

    @Override
    public void onDestroyView() {
        // Clears the dismiss message, as the other retained dialogs do, so the dialog survives
        // configuration changes.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);

        super.onDestroyView();
    }

    public void setNoInternetDialogListener(NoInternetDialogListener noInternetDialogListener) {
        this.noInternetDialogListener = noInternetDialogListener;
    }
}
