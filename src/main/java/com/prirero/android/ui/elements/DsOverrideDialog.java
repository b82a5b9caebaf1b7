/*
 * Lets the user type a replacement address, prefilled with the last one used. It reports the
 * result to a DsOverrideListener through onNewDsSet on OK or onCancelled on Cancel. newInstance
 * stores the address in the fragment arguments, which the framework keeps across recreation, while
 * the listener sits in a plain field.
 */
package com.prirero.android.ui.elements;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.prirero.android.R;

public class DsOverrideDialog extends DialogFragment {

    public interface DsOverrideListener {
        public void onNewDsSet(String dsUrl);
        public void onCancelled();
    }

    /**
     * Argument key under which newInstance stores the prefilled address and from which
     * onCreateDialog reads it back.
     */
    private static final String LAST_USED_CUSTOM_DS_URL = "last_used_custom_ds_url";

    /**
     * Kept as a field so the OK handler can read the text typed after the dialog was built.
     */
    private EditText mAddress;
    private DsOverrideListener mListener;

    public static DsOverrideDialog newInstance(String lastUsedUrl, DsOverrideListener listener) {

        DsOverrideDialog dialog = new DsOverrideDialog();
        dialog.setDsOverrideDialog(listener);

        Bundle args = new Bundle();
        args.putString(LAST_USED_CUSTOM_DS_URL, lastUsedUrl);
        dialog.setArguments(args);

        return dialog;
    }

    private void setDsOverrideDialog(DsOverrideListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Requires creation through newInstance, which is what supplies the arguments bundle read
        // here.
        String lastUsedUrl = getArguments().getString(LAST_USED_CUSTOM_DS_URL);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // With cancelling disabled, the two buttons are the only way out, so an attached listener
        // always hears either onNewDsSet or onCancelled.
        setCancelable(false);

        mAddress = (EditText) inflater.inflate(R.layout.ds_override_dialog, null);
        mAddress.setText(lastUsedUrl);

        builder
                .setView(mAddress)
                .setTitle("DS Override")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The raw text is passed on unvalidated, so it may be empty. The listener
                        // is set through newInstance and is absent after recreation.
                        if (mListener != null) {
                            mListener.onNewDsSet(mAddress.getText().toString());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    // Matches the OK branch: nothing is reported once the listener is gone.
                    public void onClick(DialogInterface dialog, int id) {
                        if (mListener != null) {
                            mListener.onCancelled();
                        }
                    }
                });

        return builder.create();
    }
}
