// Stand-in for the PDF SDK's DocumentPrintDialog, which is not served: only the members the tree calls.
package com.pspdfkit.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pspdfkit.R;
import com.pspdfkit.document.printing.PrintOptions;

/** Asks for the options before a document is printed. */
public class DocumentPrintDialog extends DialogFragment {

    public interface PrintDialogListener {
        void onAccept(@NonNull PrintOptions options);

        void onDismiss();
    }

    @Nullable private PrintDialogListener listener;
    private boolean accepted;

    public void setListener(@Nullable PrintDialogListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setPositiveButton(R.string.pspdf__ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        accepted = true;
                        if (listener != null) {
                            // This stub shows only OK and Cancel and always accepts with
                            // PrintOptions(true, null), while the SDK dialog lets the user choose
                            // the print options.
                            listener.onAccept(new PrintOptions(true, null));
                        }
                    }
                })
                .setNegativeButton(R.string.pspdf__cancel, null)
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!accepted && listener != null) {
            listener.onDismiss();
        }
        accepted = false;
    }
}
