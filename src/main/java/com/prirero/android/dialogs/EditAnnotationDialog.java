/*
 * Reuses the annotation editor but replaces its buttons with Cancel, Delete and OK, which report
 * to a separate edit listener. Builder setters replace any button set earlier, so the parent's OK
 * and Cancel handlers are overridden here. The parent's text watcher and dismiss callback still
 * call the parent's listener, so both listeners must be set.
 */
package com.prirero.android.dialogs;

import android.app.AlertDialog;

import com.google.common.base.Preconditions;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.ui.views.FastRenderingEditText.FastRenderingEditText;

public class EditAnnotationDialog extends NewAnnotationDialog {
    private EditAnnotationDialogListener editAnnotationDialogListener;

    @Override
    protected AlertDialog.Builder getDialogBuilder(final FastRenderingEditText annotationContentView) {
        return super.getDialogBuilder(annotationContentView)
                .setNeutralButton(TrHelper.getInstance().find("general.cancel"), (dialogInterface, which) -> {
                    // nothing
                })
                .setNegativeButton(TrHelper.getInstance().find("general.delete"), (dialogInterface, which) -> {
                    Preconditions.checkNotNull(editAnnotationDialogListener,
                            "EditAnnotationDialogListener is NULL!");
                    editAnnotationDialogListener.onEditCancelButton();
                })
                .setPositiveButton(TrHelper.getInstance().find("general.ok"), (dialogInterface, which) -> {
                    Preconditions.checkNotNull(editAnnotationDialogListener,
                            "EditAnnotationDialogListener is NULL!");
                    // Sends the editor's text as it stands at the moment OK is pressed.
                    editAnnotationDialogListener.onEditOkButton(annotationContentView.getText().toString());
                });
    }

    public void setEditAnnotationListener(EditAnnotationDialogListener editAnnotationDialogListener) {
        this.editAnnotationDialogListener = editAnnotationDialogListener;
    }

    public interface EditAnnotationDialogListener {
        void onEditCancelButton();

        void onEditOkButton(String annotationText);
    }
}
