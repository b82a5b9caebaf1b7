/*
 * Shows a progress screen while the PDF described by a DocumentNavDoc loads, and hands the work to
 * a LoadPdfPresenter. The factory stores the document in the arguments bundle, and onCreate reads
 * it back and builds the presenter. onStart starts loading and hooks the host's back button, so
 * pressing back cancels the load. The presenter drives the screen through the View methods, and on
 * success or cancel it asks the screen to remove itself before the next step runs.
 */
package com.prirero.android.pdf.loading;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.common.base.Preconditions;
import com.prirero.android.R;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.models.navdoc.DocumentNavDoc;

public class LoadPdfFragment extends Fragment implements LoadPdfContract.View, PrireRoActivity.BackPressedListener {

    private static String NAV_DOG_ARG = "nav_doc_arg";
    private LoadPdfContract.UserActionsListener userActionsListener;
    private DocumentNavDoc navDocument;
    private ProgressBar progressBar;

    /**
     * The document goes into the arguments Bundle, not a constructor, so the framework can
     * recreate the fragment with the same document; putSerializable requires DocumentNavDoc to be
     * Serializable.
     */
    public static LoadPdfFragment newInstanceWithNavDoc(@NonNull DocumentNavDoc navDocument) {
        Preconditions.checkNotNull(navDocument, "NavDocument is NULL!");
        Bundle arguments = new Bundle();
        arguments.putSerializable(NAV_DOG_ARG, navDocument);

        LoadPdfFragment fragment = new LoadPdfFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Both helpers cast the host to PrireRoActivity, so this fragment must only be attached to that
     * activity.
     */
    private void registerBackPressListener() {
        ((PrireRoActivity) getActivity()).registerBackPressedListener(this);
    }

    private void unregisterBackPressListener() {
        ((PrireRoActivity) getActivity()).removeBackPressedListener(this);
    }

    @Override
    public void dismiss(@NonNull LoadPdfContract.ViewDismissedCallback viewDismissedCallback) {
        Preconditions.checkNotNull(viewDismissedCallback, "ViewDismissedCallback is NULL!");

        // The removal is committed synchronously, and state loss is allowed so it still commits
        // after the host has saved its state; the callback below therefore runs only once this
        // fragment is gone.
        getFragmentManager()
            .beginTransaction()
            .remove(this)
            .commitNowAllowingStateLoss();

        viewDismissedCallback.onDismissed();
    }

    @Override
    public void showProgressBar() {
        // progressBar is assigned only in onCreateView, so this needs the view to exist; loading
        // starts in onStart, which comes after onCreateView.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showToastMessage(@NonNull String errorMessage) {
        //noop
    }

    @Override
    public void showCancel() {
        // noop
    }

    @Override
    public void hideCancel() {
        // noop
    }

    @Override
    public boolean onBackPressed() {
        // While registered, every back press cancels loading, and the presenter then dismisses
        // this fragment; the result is always true.
        userActionsListener.cancelPdfLoading();
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fragment not built by newInstanceWithNavDoc fails here with a NullPointerException,
        // either from missing arguments or from the null check.
        navDocument = (DocumentNavDoc) getArguments().getSerializable(NAV_DOG_ARG);
        Preconditions.checkNotNull(navDocument, "NavDocument is NULL!");

        userActionsListener = new LoadPdfPresenter(this, navDocument);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_load_pdf, container, false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading starts on each onStart, and the back listener stays registered only while the
        // fragment is started, since onStop removes it.
        userActionsListener.loadPdf();
        registerBackPressListener();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterBackPressListener();
    }
}
