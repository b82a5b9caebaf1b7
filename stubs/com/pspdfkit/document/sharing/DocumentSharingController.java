// Stand-in for the PDF SDK's DocumentSharingController, which is not served: only the members the tree calls.
package com.pspdfkit.document.sharing;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Receives the file prepared for sharing and hands it to the receiving app. */
public interface DocumentSharingController {

    /** (Re)attaches the controller to a context, such as a new activity after a configuration change. */
    void onAttach(@NonNull Context context);

    void onDetach();

    /** The context the controller is attached to, or null while detached. */
    @Nullable
    Context getContext();

    /** Called once the shared file is ready under {@code shareUri}. */
    void onDocumentPrepared(@NonNull Uri shareUri);

    /** Called when the file could not be prepared. */
    void onSharingError(@NonNull Throwable throwable);
}
