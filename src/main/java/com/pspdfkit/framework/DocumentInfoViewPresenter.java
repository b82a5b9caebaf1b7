/*
 * Mediates between the document info view and its model. setState attaches a view and fills it
 * from saved state or from the model. onEditClicked either enters edit mode, or on leaving it
 * pushes every item back through the model and saves. getState snapshots the view's items for
 * restoring, and release detaches the view, after which onEditClicked does nothing and getState
 * returns null.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.ui.documentinfo.OnDocumentInfoViewModeChangeListener;

/**
 * Presenter for DocumentInfoView.
 */
public final class DocumentInfoViewPresenter implements DocumentInfoContract.DocumentInfoPresenter {
    @NonNull
    public final ListenerCollection<OnDocumentInfoViewModeChangeListener> modeListeners = new ListenerCollection<>();

    @NonNull
    private final DocumentInfoContract.DocumentInfoModel infoDelegate;

    @Nullable
    private DocumentInfoContract.DocumentInfoViewContract view;

    public DocumentInfoViewPresenter(@NonNull DocumentInfoContract.DocumentInfoModel infoDelegate) {
        this.infoDelegate = infoDelegate;
    }

    @Override
    public void setState(@NonNull DocumentInfoContract.DocumentInfoViewContract view, @Nullable DocumentInfoContract.PresenterState savedState) {
        // Saved items take priority over fresh model items, so edited values survive recreation
        // instead of being reloaded from the document.
        this.view = (DocumentInfoContract.DocumentInfoViewContract) view;
        this.view.setItems(savedState != null
                ? ((DocumentInfoContract.PresenterState) savedState).getSavedItems()
                : infoDelegate.getItemsList());
    }

    @Override
    public void onEditClicked() {
        if (view == null) {
            return;
        }

        // Any listener can stop the mode change by returning true; the first one that does ends
        // the method, and later listeners are not asked.
        if (view.isEditable()) {
            if (!modeListeners.isEmpty()) {
                for (OnDocumentInfoViewModeChangeListener listener : modeListeners) {
                    if (listener.onDocumentInfoViewEditingModeExit()) {
                        return;
                    }
                }
            }

            // Every item of every group is handed to the model, including types the presenter's
            // applyItemChange in this document ignores.
            for (final DocumentInfoGroup group : view.getItems()) {
                for (DocumentInfoItem item : group.items) {
                    infoDelegate.applyItemChange(item);
                }
            }
            // Changes are all applied before the save starts. With the model above the save is
            // asynchronous, so refresh runs without waiting for it.
            infoDelegate.saveChanges();
            view.refresh();
        } else {
            if (!modeListeners.isEmpty()) {
                for (OnDocumentInfoViewModeChangeListener listener : modeListeners) {
                    if (listener.onDocumentInfoViewEditingModeEnter()) {
                        return;
                    }
                }
            }

            view.reset();
        }
    }

    @Nullable
    @Override
    public DocumentInfoContract.PresenterState getState() {
        if (view != null) {
            return new DocumentInfoItemList(view.getItems());
        }
        return null;
    }

    @Override
    public void release() {
        this.view = null;
    }

    public void addModeListener(@NonNull OnDocumentInfoViewModeChangeListener listener) {
        modeListeners.add(listener);
    }
}
