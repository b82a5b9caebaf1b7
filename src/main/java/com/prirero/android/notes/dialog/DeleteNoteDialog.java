/*
 * Confirmation dialog for removing a note: it shows translated title and button labels, and
 * reports an OK press to whichever listener was set through setListener.
 */
package com.prirero.android.notes.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.prirero.android.R;
import com.prirero.android.helpers.TrHelper;

public class DeleteNoteDialog extends DialogFragment {

    /**
     * Plain instance field, so it is null until setListener is called on this instance; the
     * positive button checks for that.
     */
    private DeleteNoteDialogListener deleteNoteDialogListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        TrHelper trHelper = TrHelper.getInstance();
        return new AlertDialog.Builder(getActivity()).setTitle(trHelper.find("note_nav.delete_note")).setNegativeButton(trHelper.find
                ("general.cancel"), (dialog, which) -> dialog.cancel()).setPositiveButton(trHelper.find("general.ok"),
                (dialog, which) -> {
                    // Without a listener the OK press just closes the dialog with no callback;
                    // Cancel never reaches the listener at all.
                    if (deleteNoteDialogListener != null) {
                        deleteNoteDialogListener.onNoteRemoveConfirmed();
                    }
                }).setIcon(R.drawable.alert).create();
    }

    public void setListener(DeleteNoteDialogListener listener){
        this.deleteNoteDialogListener = listener;
    }


    public interface DeleteNoteDialogListener {
        void onNoteRemoveConfirmed();
    }
}
