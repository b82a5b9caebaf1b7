/*
 * Asks the user to confirm removing an installed event and reports OK or Cancel to a listener set
 * through setListener.
 */
package com.prirero.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.common.base.Preconditions;
import com.prirero.android.R;
import com.prirero.android.helpers.TrHelper;

public class RemoveInstalledEventDialog extends DialogFragment {
    private RemoveInstalledEventListener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Dereferences the listener at click time, so setListener must have been called before the
        // user presses a button.
        DialogInterface.OnClickListener onOkListener = (dialog, which) -> listener.onRemoveEventConfirm();

        return new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setPositiveButton(
                        TrHelper.getInstance().findBundled("general.ok"),
                        onOkListener)
                .setNegativeButton(
                        TrHelper.getInstance().findBundled("general.cancel"),
                        (dialog, which) -> listener.onRemoveEventCancel())
                .setTitle(TrHelper.getInstance().findBundled("eventslist.alertdeletion.title"))
                .setMessage(TrHelper.getInstance().findBundled("eventslist.alertdeletion.message"))
                .setIcon(R.drawable.alert)
                .create();
    }

    public void setListener(@NonNull final RemoveInstalledEventListener listener) {
        // Rejects null with a NullPointerException, so once set, the listener is never null.
        Preconditions.checkNotNull(listener, "RemoveInstalledEventListener is NULL!");
        this.listener = listener;
    }

    public interface RemoveInstalledEventListener {
        void onRemoveEventConfirm();

        void onRemoveEventCancel();
    }
}
