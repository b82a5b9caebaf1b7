/*
 * Lists models from an adapter supplied by the caller, under a title taken from the arguments, and
 * reports the tapped row to a listener.
 */
package com.prirero.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.common.base.Verify;
import com.prirero.android.adapters.listviews.ModelAdapter;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;

public class ReplierPickerDialog extends DialogFragment {

    public interface ReplierPickerDialogListener {
        void onItemSelected(BaseRowInfo model);
    }

    public static final String TITLE_ARG = "title";
    private ReplierPickerDialogListener replierPickerDialogListener;
    private ModelAdapter modelAdapter;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString(TITLE_ARG);
        // Both setters must run before the dialog is created; Verify throws here if the listener
        // or adapter is missing, not on the first click.
        Verify.verifyNotNull(replierPickerDialogListener, "ReplierPickerDialogListener is NULL!");
        Verify.verifyNotNull(modelAdapter, "ModelAdapter is NULL!");
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int which) {
                // which is the tapped row's position, mapped back to its model through the same
                // adapter.
                BaseRowInfo model = modelAdapter.getItem(which);
                replierPickerDialogListener.onItemSelected(model);
            }
        };
        // Tapping a row also closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setAdapter(modelAdapter, okListener)
                .create();
    }

    public void setListener(ReplierPickerDialogListener replierPickerDialogListener) {
        this.replierPickerDialogListener = replierPickerDialogListener;
    }

    public void setModelAdapter(ModelAdapter modelAdapter) {
        this.modelAdapter = modelAdapter;
    }
}
