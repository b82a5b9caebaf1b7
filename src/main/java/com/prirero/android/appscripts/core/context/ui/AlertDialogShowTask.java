/*
 * Holds the title, message and button list for a deferred dialog and shows them through
 * AsAlertDialog.showButtonsDialog when run; AsAlertDialog.show builds this task and hands it to
 * executeAppScriptsWorkers. SneakyThrows lets the checked Exception from showButtonsDialog leave
 * voidCall undeclared.
 */
package com.prirero.android.appscripts.core.context.ui;

import com.prirero.android.utils.concurrent.VoidCallable;

import java.util.List;

import lombok.SneakyThrows;

public final class AlertDialogShowTask implements VoidCallable {

    private final AsAlertDialog dialog;
    private final List buttons;
    private final String title;
    private final String message;

    public AlertDialogShowTask(AsAlertDialog dialog, List buttons, String title, String message) {
        this.dialog = dialog;
        this.buttons = buttons;
        this.title = title;
        this.message = message;
    }

    @Override
    @SneakyThrows
    public final void voidCall() {
        dialog.showButtonsDialog(buttons, title, message);
    }
}
