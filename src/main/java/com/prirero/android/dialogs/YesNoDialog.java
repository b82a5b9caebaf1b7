/*
 * Adds OK and Cancel buttons to the base dialog; each runs a listener passed to showSelf, or does
 * nothing.
 */
package com.prirero.android.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.annotation.NonNull;

public class YesNoDialog extends SimpleDialog {
    /**
     * Both start as the no-op listener; showSelf replaces them only with non-null arguments.
     */
    private DialogInterface.OnClickListener onYesListener = emptyListener;
    private DialogInterface.OnClickListener onNoListener = emptyListener;

    @Override
    protected void onBuilderConstructed(AlertDialog.Builder builder) {
        builder.setPositiveButton(trHelper.findBundled("general.ok"), onYesListener);
        builder.setNegativeButton(trHelper.findBundled("general.cancel"), onNoListener);
    }

    public void showSelf(String title, String message, DialogInterface.OnClickListener onYesListener) {
        // Passing null as the second listener keeps Cancel as a plain dismiss.
        showSelf(title, message, onYesListener, null);
    }

    public void showSelf(String title, String message, DialogInterface.OnClickListener onYesListener,
                         DialogInterface.OnClickListener onNoListener) {
        if (onYesListener != null)
            this.onYesListener = onYesListener;
        if (onNoListener != null)
            this.onNoListener = onNoListener;
        super.showSelf(title, message);
    }

    @NonNull
    @Override
    protected String getDialogPrefixName() {
        return "yes_no_dialog";
    }
}
