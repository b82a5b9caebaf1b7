/*
 * Shows a title and message with the base dialog's single OK button, tagged with the
 * "error_dialog" prefix.
 */
package com.prirero.android.dialogs;

import androidx.annotation.NonNull;

public class ErrorDialog extends SimpleDialog {

    public void show(String message) {
        super.showSelf(null, message);
    }

    public void show(String title, String message) {
        super.showSelf(title, message);
    }

    @NonNull
    @Override
    protected String getDialogPrefixName() {
        return "error_dialog";
    }
}
