package com.pspdfkit.framework;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.sharing.DocumentSharingController;
import com.pspdfkit.document.sharing.DocumentSharingManager;
import com.pspdfkit.document.sharing.ShareAction;
import com.pspdfkit.document.sharing.SharingOptions;
import com.pspdfkit.ui.dialog.DocumentSharingDialog;
import com.pspdfkit.ui.dialog.DocumentSharingDialogFactory;

/**
 * Helper class for managing sharing with a {@link ShareAction}.
 */
public final class ShareActionDialogController {

    /** The document to be shared. */
    @NonNull
    final PdfDocument document;

    /** Optional dialog factory to supply the dialog with. */
    @Nullable
    DocumentSharingDialogFactory dialogFactory;

    /** The {@link ShareAction} to use when creating the sharing Intent. */
    @NonNull
    final ShareAction shareAction;

    /** Request code for the sharing Intent. */
    @IntRange(from = 0)
    final int requestCode;

    /** Contains the FragmentActivity with which sharing is associated. */
    @Nullable
    FragmentActivity activity;

    /** Title of the shared document. */
    @Nullable
    final String title;

    /** {@link DocumentSharingController} that is used to share the document. */
    @Nullable
    DocumentSharingController sharingController;

    /** Boolean indicating whether a dialog is currently showing or not. */
    boolean dialogShowing;

    /**
     * Creates a new instance of {@link ShareActionDialogController}.
     *
     * @param activity The activity to use as context for the Intent.
     * @param document Document to share.
     * @param dialogFactory Optional dialog factory to supply the dialog with.
     * @param shareAction {@link ShareAction} to use when creating the sharing Intent.
     * @param requestCode Request code for the sharing Intent.
     * @param title Optional title of the shared document.
     */
    public ShareActionDialogController(@NonNull final FragmentActivity activity, @NonNull final PdfDocument document,
            @Nullable final DocumentSharingDialogFactory dialogFactory, @NonNull final ShareAction shareAction,
            @IntRange(from = 0) int requestCode, @Nullable String title) {
        this.activity = activity;
        this.document = document;
        this.dialogFactory = dialogFactory;
        this.shareAction = shareAction;
        this.requestCode = requestCode;
        this.title = title;
    }

    /** Starts the share Activity Intent. */
    final void startSharing(@NonNull SharingOptions sharingOptions) {
        if (activity == null) {
            return;
        }
        sharingController = DocumentSharingManager.shareDocument(activity, document, shareAction, sharingOptions);
        Analytics.getAnalyticsClient().event("share")
                .addString("action", shareAction.name())
                .send();
    }

    /** Creates the listener for the sharing dialog. */
    @NonNull
    final DocumentSharingDialog.SharingDialogListener createDialogListener() {
        // Both outcomes reset dialogShowing. Only accept goes on to start the share with the
        // options the user picked.
        return new DocumentSharingDialog.SharingDialogListener() {
            @Override
            public void onAccept(@NonNull SharingOptions sharingOptions) {
                dialogShowing = false;
                startSharing(sharingOptions);
            }

            @Override
            public void onDismiss() {
                dialogShowing = false;
            }
        };
    }
}
