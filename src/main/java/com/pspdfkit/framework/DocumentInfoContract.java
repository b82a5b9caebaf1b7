package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * MVP contract
 */
public interface DocumentInfoContract
{

    /**
     * View side of the document info list
     */
    interface ItemsView
    {
        /**
         * Rebuilds the visible list from the current items.
         */
        void refresh();

        boolean isEditable();

        @NonNull
        List<DocumentInfoGroup> getItems();

        /**
         * Replaces the whole list with the given groups.
         */
        void setItems( @NonNull List<DocumentInfoGroup> items );

        void reset();
    }

    /**
     * A contract to fulfill the MVP requirements of the list interface
     */
    interface DocumentInfoViewContract extends ItemsView, Renderable
    {
    }

    /**
     * Provides the list with a usable data-set and implements the business-logic around UI actions.
     */
    interface DocumentInfoPresenter extends StatefulReleasable<DocumentInfoContract.DocumentInfoViewContract, DocumentInfoContract.PresenterState>
    {
        /**
         * Called by the view when the edit button is tapped.
         */
        void onEditClicked();
    }

    /**
     * The part of the Presenter that can be saved and restored
     */
    interface PresenterState extends PageState
    {
        /**
         * Items to restore when this state is handed back to a presenter.
         */
        List<DocumentInfoGroup> getSavedItems();
    }

    /**
     * Stores all state of the list that is not View related
     */
    interface DocumentInfoModel
    {
        @NonNull
        List<DocumentInfoGroup> getItemsList();

        /**
         * Applies the given {@link DocumentInfoItem}.
         *
         * @param item: The item to apply
         */
        void applyItemChange( @NonNull DocumentInfoItem item );

        /**
         * Saves the applied changes to the document.
         */
        void saveChanges();
    }
}
