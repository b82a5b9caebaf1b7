// Stand-in for the PDF SDK's DocumentSharingDialog, which is not served: only the members the tree calls.
package com.pspdfkit.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pspdfkit.R;
import com.pspdfkit.document.sharing.SharingOptions;
import com.pspdfkit.document.processor.PdfProcessorTask;

/** Asks for the options before a document is shared. */
public class DocumentSharingDialog extends DialogFragment {

    public interface SharingDialogListener {
        void onAccept(@NonNull SharingOptions options);

        void onDismiss();
    }

    @Nullable private SharingDialogListener listener;
    private boolean accepted;

    public void setListener(@Nullable SharingDialogListener listener) {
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
                            // This stub offers no choices and always accepts with flattened
                            // annotations, while the SDK dialog lets the user choose the sharing
                            // options.
                            listener.onAccept(new SharingOptions(PdfProcessorTask.AnnotationProcessingMode.FLATTEN));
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
