// Stand-in for the PDF SDK's DefaultDocumentSharingController, which is not served: only the members the tree calls.
package com.pspdfkit.document.sharing;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.R;

/** Shares the prepared file with an intent of the share action, through the system chooser. */
public class DefaultDocumentSharingController implements DocumentSharingController {

    private static final String TAG = "PSPDFKit.Sharing";

    @Nullable private Context context;
    @NonNull private final ShareAction shareAction;

    public DefaultDocumentSharingController(@NonNull Context context) {
        this(context, ShareAction.SEND);
    }

    public DefaultDocumentSharingController(@NonNull Context context, @NonNull ShareAction shareAction) {
        this.context = context;
        this.shareAction = shareAction;
    }

    @NonNull
    public ShareAction getShareAction() {
        return shareAction;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public void onDetach() {
        context = null;
    }

    @Nullable
    @Override
    public Context getContext() {
        return context;
    }

    /** The intent that hands the file to the receiving app. */
    @NonNull
    protected Intent createShareIntent(@NonNull Uri shareUri, @Nullable String mimeType) {
        Intent intent = new Intent(shareAction.getIntentAction());
        String type = mimeType != null ? mimeType : "application/pdf";
        if (shareAction == ShareAction.VIEW) {
            intent.setDataAndType(shareUri, type);
        } else {
            intent.setType(type);
            intent.putExtra(Intent.EXTRA_STREAM, shareUri);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    @Override
    public void onDocumentPrepared(@NonNull Uri shareUri) {
        Context current = context;
        if (current == null) {
            return;
        }
        Intent chooser = Intent.createChooser(createShareIntent(shareUri, DocumentSharingIntentHelper.getMimeType(shareUri)), null);
        if (!(current instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            current.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            notifyNoApplicationFoundForSharing();
        }
    }

    @Override
    public void onSharingError(@NonNull Throwable throwable) {
        Log.w(TAG, "Sharing failed.", throwable);
    }

    /** Tells the user that no app can receive the file. */
    protected void notifyNoApplicationFoundForSharing() {
        Context current = context;
        if (current != null) {
            Toast.makeText(current, R.string.pspdf__no_applications_found, Toast.LENGTH_SHORT).show();
        }
    }
}
