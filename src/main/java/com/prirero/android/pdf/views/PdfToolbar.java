package com.prirero.android.pdf.views;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Custom action bar view of the PDF screens, with search, thumbnail grid, annotate, Q&amp;A,
 * voting and share buttons that can each be shown or hidden.
 */
public interface PdfToolbar {

    /**
     * Inflates the toolbar view; the show/hide calls act on the view returned last.
     */
    View getView(@NonNull LayoutInflater layoutInflater);

    void hideEdit();

    void hideGrid();

    void hideQnA();

    void hideSearch();

    void hideSharing();

    void hideVoting();

    void showEdit();

    void showGrid();

    void showQnA();

    void showSearch();

    void showSharing();

    void showVoting();

    /**
     * Receives the taps on the toolbar buttons.
     */
    interface PdfToolbarCallback {

        /**
         * One callback per toolbar button: onShareClicked belongs to the button hidden by
         * hideSharing, onEditClicked to the one hidden by hideEdit.
         */
        void onEditClicked();

        void onGridClicked();

        void onQnAClicked();

        void onSearchClicked();

        void onShareClicked();

        void onVotingClicked();
    }
}
