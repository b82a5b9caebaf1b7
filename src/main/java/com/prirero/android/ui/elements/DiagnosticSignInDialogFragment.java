/*
 * Asks for a password in an alert dialog. When the typed text exactly matches one entry of a fixed
 * list, it calls the PasswordMatchListener passed to newInstance. The listener lives only in a
 * field, not in the fragment arguments, so a dialog recreated by the framework still compares the
 * text but notifies no one.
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
import com.prirero.android.helpers.TrHelper;

import java.util.Arrays;
import java.util.List;

public class DiagnosticSignInDialogFragment extends DialogFragment {

    public interface PasswordMatchListener {
        public void onPasswordMatched();
    }

    /**
     * Text submitted with OK; it is read only inside the click handler.
     */
    private String mEnteredPassword;
    private PasswordMatchListener mListener;

    /**
     * Matching uses List.contains, so it is exact and case-sensitive.
     */
    private List<String> passwords = Arrays.asList(new String[] {"PASSWORD_PLACEHOLDER_1", "PASSWORD_PLACEHOLDER_2", "PASSWORD_PLACEHOLDER_3"});

    /**
     * DialogFragment's instantiation requires a no-arg constructor. So we have
     * to have a separate method to pass the listener that is notified when
     * the entered password matches.
     */
    public static DiagnosticSignInDialogFragment newInstance(PasswordMatchListener listener) {
        DiagnosticSignInDialogFragment dialog = new DiagnosticSignInDialogFragment();
        dialog.setMatchedPasswordListener(listener);
        return dialog;
    }

    private void setMatchedPasswordListener(PasswordMatchListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        TrHelper trHelper = TrHelper.getInstance();
        // With cancelling disabled, back presses and outside touches do not close the dialog; only
        // the two buttons do.
        setCancelable(false);

        // The layout's root must itself be an EditText, as the cast relies on it.
        final EditText passwordView = (EditText) inflater.inflate(R.layout.diagnostic_signin_dialog, null);

        builder
            .setView(passwordView)
            .setTitle(trHelper.find("diagnostic.validation.alert.title"))
            .setMessage(trHelper.find("diagnostic.validation.alert.text"))
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mEnteredPassword = passwordView.getText().toString();

                    // A wrong entry simply closes the dialog with no message, so the user has to
                    // repeat the tap gesture to try again.
                    if (passwords.contains(mEnteredPassword)) {
                        if (mListener != null) {
                            mListener.onPasswordMatched();
                        }
                    }
                }
            })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Do nothing
                }
            });

        return builder.create();
    }
}
