// Stand-in for the PDF SDK's DefaultEmbeddedFileSharingController, which is not served: only the members the tree calls.
package com.pspdfkit.document.sharing;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

/** Shares a prepared file (embedded file or image) directly with one target app. */
public class DefaultEmbeddedFileSharingController extends DefaultDocumentSharingController {

    @NonNull private final ShareTarget shareTarget;

    public DefaultEmbeddedFileSharingController(@NonNull Context context, @NonNull ShareTarget shareTarget) {
        super(context, shareTarget.getShareAction());
        this.shareTarget = shareTarget;
    }

    @Override
    public void onDocumentPrepared(@NonNull Uri shareUri) {
        Context current = getContext();
        if (current == null) {
            return;
        }
        Intent intent = createShareIntent(shareUri, DocumentSharingIntentHelper.getMimeType(shareUri));
        intent.setPackage(shareTarget.getPackageName());
        if (!(current instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            current.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            notifyNoApplicationFoundForSharing();
        }
    }
}
