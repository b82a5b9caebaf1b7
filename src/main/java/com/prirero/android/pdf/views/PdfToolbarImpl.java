/*
 * Builds the PDF viewer's toolbar from a layout and forwards taps on its six image buttons to a
 * callback given at construction. getView inflates the layout, looks up the buttons, stores them
 * in fields and attaches the click listeners. The show and hide methods then switch single buttons
 * between visible and gone. The button fields are only filled by getView, so it has to be called
 * before any show or hide method; calling it again rebinds the fields and listeners to the newly
 * inflated view.
 */
package com.prirero.android.pdf.views;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.prirero.android.R;

public class PdfToolbarImpl implements PdfToolbar {

    private PdfToolbarCallback pdfToolbarCallback;

    private ImageView searchButton;
    private ImageView gridButton;
    private ImageView annotateButton;
    private ImageView qaButton;
    private ImageView votingButton;
    private ImageView shareButton;

    /**
     * Fails at once with a NullPointerException carrying the given message if callback is null, so
     * the listeners never have to check it.
     */
    public PdfToolbarImpl(@NonNull PdfToolbarCallback callback) {
        pdfToolbarCallback = Preconditions.checkNotNull(callback, "PdfToolbarCallback is NULL!");
    }

    /**
     * Each button maps to one callback method; the annotate button reports onEditClicked and the
     * qa button reports onQnAClicked.
     */
    private void initListeners() {

        searchButton.setOnClickListener(v -> pdfToolbarCallback.onSearchClicked());
        gridButton.setOnClickListener(v -> pdfToolbarCallback.onGridClicked());
        annotateButton.setOnClickListener(v -> pdfToolbarCallback.onEditClicked());
        qaButton.setOnClickListener(v -> pdfToolbarCallback.onQnAClicked());
        votingButton.setOnClickListener(v -> pdfToolbarCallback.onVotingClicked());
        shareButton.setOnClickListener(v -> pdfToolbarCallback.onShareClicked());
    }

    @Override
    public View getView(@NonNull LayoutInflater layoutInflater) {
        Preconditions.checkNotNull(layoutInflater, "LayoutInflater is NULL!");

        // No parent is passed, so the view comes back unattached and the caller places it.
        View toolbarView = layoutInflater.inflate(R.layout.pdf_toolbar, null);

        // The casts assume these ids exist in the toolbar layout as ImageView instances.
        searchButton = (ImageView) toolbarView.findViewById(R.id.searchButton);
        gridButton = (ImageView) toolbarView.findViewById(R.id.gridButton);
        annotateButton = (ImageView) toolbarView.findViewById(R.id.annotateButton);
        qaButton = (ImageView) toolbarView.findViewById(R.id.qaButton);
        votingButton = (ImageView) toolbarView.findViewById(R.id.votingButton);
        shareButton = (ImageView) toolbarView.findViewById(R.id.shareButton);

        initListeners();

        return toolbarView;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden button also gives up its space in the toolbar.
     */
    @Override
    public void hideEdit() {
        annotateButton.setVisibility(View.GONE);
    }

    @Override
    public void hideGrid() {
        gridButton.setVisibility(View.GONE);
    }

    @Override
    public void hideQnA() {
        qaButton.setVisibility(View.GONE);
    }

    @Override
    public void hideSearch() {
        searchButton.setVisibility(View.GONE);
    }

    @Override
    public void hideSharing() {
        shareButton.setVisibility(View.GONE);
    }

    @Override
    public void hideVoting() {
        votingButton.setVisibility(View.GONE);
    }

    @Override
    public void showEdit() {
        annotateButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showGrid() {
        gridButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showQnA() {
        qaButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSearch() {
        searchButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSharing() {
        shareButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showVoting() {
        votingButton.setVisibility(View.VISIBLE);
    }
}
