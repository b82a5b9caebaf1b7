/*
 * Handles PDF document actions for a PdfActivityImpl: named actions are answered with the
 * activity's own dialogs and views, and embedded PDFs are opened in a new activity.
 * onExecuteAction returns true when it takes over an action and false when it leaves it alone.
 * Go-to-embedded actions run asynchronously. The embedded file is looked up by name and turned
 * into a shareable Uri. Only then does a new activity of the parent activity's class start, with a
 * copied configuration that opens at the action's page.
 */
package com.pspdfkit.framework;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.GoToEmbeddedAction;
import com.pspdfkit.annotations.actions.NamedAction;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.document.DocumentActionListener;
import com.pspdfkit.document.files.EmbeddedFile;
import com.pspdfkit.document.sharing.DocumentSharingProviderProcessor;
import com.pspdfkit.ui.PSPDFKitViews;
import com.pspdfkit.ui.PdfActivity;
import com.pspdfkit.ui.PdfActivityImpl;
import com.pspdfkit.ui.PdfActivityIntentBuilder;
import com.pspdfkit.ui.PdfFragment;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

public final class DocumentActionHandler implements DocumentActionListener {

    /**
     * Every action is routed through this object: its dialogs, its views and its parent activity.
     */
    @NonNull
    final PdfActivityImpl activity;

    /** Handles document actions. */
    public DocumentActionHandler(@NonNull PdfActivityImpl activity) {
        this.activity = activity;
    }

    @Override
    public boolean onExecuteAction(@NonNull final Action action) {
        switch (action.getType()) {
            case NAMED:
                NamedAction namedAction = (NamedAction) action;
                // Print, save-as, find/search and outline are handled. Find and search both toggle
                // the same search view, so a second call hides it again. Every other named action
                // returns false.
                switch (namedAction.getNamedActionType()) {
                    case PRINT:
                        activity.showPrintDialog();
                        return true;
                    case SAVEAS:
                        activity.showSaveAsDialog();
                        return true;
                    case FIND:
                    case SEARCH:
                        activity.getViews().toggleView(PSPDFKitViews.Type.VIEW_SEARCH);
                        return true;
                    case OUTLINE:
                        activity.getViews().toggleView(PSPDFKitViews.Type.VIEW_OUTLINE);
                        return true;
                    default:
                        return false;
                }
            case GOTO_EMBEDDED:
                final GoToEmbeddedAction goToEmbeddedAction = (GoToEmbeddedAction) action;
                // Only actions that ask for a new window are taken over; all others return false.
                if (!goToEmbeddedAction.isNewWindow()) {
                    return false;
                }
                final PdfFragment pdfFragment = activity.getViews().getFragment();
                // An empty embedded path or a missing document also returns false, so the lookup
                // below never starts without both.
                if (TextUtils.isEmpty(goToEmbeddedAction.getPdfPath()) || pdfFragment.getDocument() == null) {
                    return false;
                }
                // The file is looked up by the action's path with true as the second argument. A
                // lookup failure is only logged, and the action still counts as handled.
                pdfFragment.getDocument().getEmbeddedFilesProvider().getEmbeddedFileWithFileNameAsync(goToEmbeddedAction.getPdfPath(), true)
                        .subscribe(new Consumer<EmbeddedFile>() {
                            @Override
                            public void accept(@NonNull EmbeddedFile embeddedFile) throws Exception {
                                final PdfActivity parentActivity = activity.getParentActivity();
                                Single<Uri> uriForEmbeddedFile = DocumentSharingProviderProcessor.prepareEmbeddedFileForSharing(parentActivity, embeddedFile);
                                // The Uri preparation is subscribed on a scheduler from the shared
                                // threading provider, so that work runs on it.
                                uriForEmbeddedFile
                                        .subscribeOn(Analytics.getThreadingProvider().getScheduler(10))
                                        .subscribe(new Consumer<Uri>() {
                                            @Override
                                            public void accept(@NonNull Uri uri) throws Exception {
                                                // Start PdfActivity with that uri and the action's pageIndex.
                                                PdfActivityConfiguration dstConfig = new PdfActivityConfiguration.Builder(activity.getConfiguration())
                                                        .page(goToEmbeddedAction.getPageIndex())
                                                        .build();
                                                // The new activity uses the parent activity's class,
                                                // so the embedded document opens in the same kind of
                                                // viewer.
                                                Intent intent = PdfActivityIntentBuilder.fromUri(parentActivity, uri)
                                                        .activityClass(parentActivity.getClass())
                                                        .configuration(dstConfig)
                                                        .build();
                                                // The intent is launched through the parent
                                                // activity, the same Activity the intent builder was
                                                // given as context.
                                                parentActivity.startActivity(intent);
                                            }
                                        }, new Consumer<Throwable>() {
                                            @Override
                                            public void accept(@NonNull Throwable throwable) throws Exception {
                                                // A preparation failure is only logged: no activity
                                                // starts, and the caller is never told, because true
                                                // was already returned.
                                                Log.w("DocumentActionHandler", "Could not prepare embedded file.", throwable);
                                            }
                                        });
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(@NonNull Throwable throwable) throws Exception {
                                Log.w("DocumentActionHandler", "Could not resolve embedded file.", throwable);
                            }
                        });
                // Returns true at once, before the asynchronous lookup and launch have finished.
                return true;
            default:
                return false;
        }
    }
}
