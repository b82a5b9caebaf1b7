/*
 * Shows one PDF, read through a content URI, as horizontally paged single slides, and serves as
 * the view half of a presenter pattern. newInstanceWithPdfFileUriAndNavDoc packs the PSPDFKit
 * configuration, nav document and file URI into arguments. onCreate turns those into a
 * LiveSlidesPresenter and a document source. onViewCreated layers the contextual toolbars and
 * property inspector over the page view. The onStart/onStop pair registers and unregisters the
 * presenter, page monitoring and the back-press listener, while toolbar clicks go to the
 * presenter, which answers through the enable/disable, bind/unbind and show/hide methods here.
 */
package com.prirero.android.pdf.liveslides;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.google.common.base.Preconditions;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.configuration.page.PageLayoutMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.document.providers.ContentResolverDataProvider;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.inspector.PropertyInspectorCoordinatorLayout;
import com.pspdfkit.ui.inspector.annotation.AnnotationCreationInspectorController;
import com.pspdfkit.ui.inspector.annotation.AnnotationEditingInspectorController;
import com.pspdfkit.ui.inspector.annotation.DefaultAnnotationCreationInspectorController;
import com.pspdfkit.ui.inspector.annotation.DefaultAnnotationEditingInspectorController;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.TextSelectionController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;
import com.pspdfkit.ui.special_mode.manager.TextSelectionManager;
import com.pspdfkit.ui.toolbar.AnnotationCreationToolbar;
import com.pspdfkit.ui.toolbar.AnnotationEditingToolbar;
import com.pspdfkit.ui.toolbar.TextSelectionToolbar;
import com.pspdfkit.ui.toolbar.ToolbarCoordinatorLayout;
import com.prirero.android.R;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.NavEvent;
import com.prirero.android.models.navdoc.DocumentNavDoc;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.models.navdoc.VoteCommentNavDoc;
import com.prirero.android.pdf.views.PdfToolbar;
import com.prirero.android.pdf.views.PdfToolbarImpl;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.util.Arrays;
import java.util.List;

/**
 * The host activity must be a PrireRoActivity, because the back-press and action bar methods cast
 * getActivity() to it without checking.
 */
public class LiveSlidesFragment extends PdfFragment implements LiveSlidesContract.View, PdfToolbar.PdfToolbarCallback, PrireRoActivity.BackPressedListener {


    /**
     * onCreate casts the value stored under this key to DocumentNavDoc, so a caller of the factory
     * must pass that subtype even though the parameter accepts any NavDoc.
     */
    static final String NAV_DOCUMENT_ARG = "nav_document_arg";

    /**
     * The factory stores its built PdfConfiguration under this key next to the fragment's own
     * keys.
     */
    static final String PSPDFKIT_CONFIGURATION_ARG = "PSPDFKit.Configuration";

    static final String PDF_FILE_URI_ARG = "pdf_file_uri_arg";
    /**
     * The factory stores a null string list under this key and under the next one.
     */
    static final String PSPDFKIT_P_ARG = "PSPDFKit.P";
    static final String PSPDFKIT_CONTENT_SIGNATURES_ARG = "PSPDFKit.ContentSignatures";

    /**
     * Inflated by addToolbar and set as the action bar's custom view; removeToolbar detaches this
     * same instance from its parent.
     */
    private View actionBarButtonView;
    /**
     * Null until addToolbar runs, and all twelve enable/disable methods dereference it, so the
     * presenter must call addToolbar before toggling any button.
     */
    private PdfToolbarImpl pdfToolbar;

    /**
     * Created in onCreate; lifecycle callbacks and click handlers forward to it, so they depend on
     * onCreate having run first.
     */
    private LiveSlidesContract.UserActionsListener userActionsListener;
    /**
     * Kept so onCreateOptionsMenu can put the title back after it clears the menu.
     */
    private String toolbarTitle;

    /**
     * The coordinator and the three toolbars are created in addToolbarCoordinator during
     * onViewCreated; the bind methods null-check them, but the unbind methods assume they exist.
     */
    private ToolbarCoordinatorLayout toolbarCoordinatorLayout;
    private AnnotationEditingToolbar annotationEditingToolbar;
    private AnnotationCreationToolbar annotationCreationToolbar;
    private TextSelectionToolbar textSelectionToolbar;

    /**
     * Both inspector controllers share the one PropertyInspectorCoordinatorLayout added over the
     * page view.
     */
    private AnnotationEditingInspectorController annotationEditingInspectorController;
    private AnnotationCreationInspectorController annotationCreationInspectorController;

    private Uri pdfFileUri;

    /**
     * Static and written each time the factory runs; the same object also goes into that call's
     * argument bundle.
     */
    private static PdfConfiguration pspdfConfiguration;

    /**
     * Appends two overlays to the fragment's root, which must be a ViewGroup: first a full-size
     * container holding the toolbar coordinator, then the inspector layout, which is added later
     * and so draws above the container.
     */
    private void addToolbarCoordinator(View trueView) {
        FrameLayout textSelectionToolbarContainer = new FrameLayout(getContext());
        textSelectionToolbarContainer.setId(R.id.pspdf_toolbar_coordinator_container_id);
        // -1 is MATCH_PARENT, so the container fills the root in both directions.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);

        toolbarCoordinatorLayout = new ToolbarCoordinatorLayout(getContext());
        textSelectionToolbarContainer.addView(toolbarCoordinatorLayout);
        ((ViewGroup) trueView).addView(textSelectionToolbarContainer, layoutParams);

        // The toolbars are not added to any layout here; the coordinator displays one when a
        // controller is bound to it.
        annotationCreationToolbar = new AnnotationCreationToolbar(getContext());
        textSelectionToolbar = new TextSelectionToolbar(getContext());
        annotationEditingToolbar = new AnnotationEditingToolbar(getContext());


        final PropertyInspectorCoordinatorLayout inspectorCoordinatorLayout = new PropertyInspectorCoordinatorLayout(getContext());
        // The elevation, in pixels, raises the inspector above the page content and the toolbar
        // container.
        inspectorCoordinatorLayout.setElevation(16);
        ((ViewGroup) trueView).addView(inspectorCoordinatorLayout);

        annotationEditingInspectorController = new DefaultAnnotationEditingInspectorController(getContext(), inspectorCoordinatorLayout);
        annotationCreationInspectorController = new DefaultAnnotationCreationInspectorController(getContext(), inspectorCoordinatorLayout);
    }

    /**
     * Finds the sliding pane by id in the activity; layouts without one are left as they are.
     */
    private void hideSlidingPaneLayoutIfVisible() {
        View slidingPaneLayout = getActivity().findViewById(R.id.sliding_pane_layout);
        if (slidingPaneLayout != null) {
            slidingPaneLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rejects a null URI or nav document with NullPointerException, then builds a configuration
     * for horizontal scrolling, one page at a time, fit to screen, with zoom-out bounce, always
     * starting without the last viewed page, and only highlights and notes editable.
     */
    public static LiveSlidesFragment newInstanceWithPdfFileUriAndNavDoc(@NonNull Uri pdfFileUri, @NonNull NavDoc navDocument) {

        Preconditions.checkNotNull(pdfFileUri, "PdfFileUri is NULL!");
        Preconditions.checkNotNull(navDocument, "LegacyNavDocument is NULL!");

        PdfConfiguration.Builder builder = new PdfConfiguration.Builder();
        builder.scrollDirection(PageScrollDirection.HORIZONTAL);
        builder.restoreLastViewedPage(false);
        builder.zoomOutBounce(true);
        builder.layoutMode(PageLayoutMode.SINGLE);
        builder.fitMode(PageFitMode.FIT_TO_SCREEN);

        List<AnnotationType> editableAnnotations = Arrays.asList(AnnotationType.HIGHLIGHT, AnnotationType.NOTE);
        builder.editableAnnotationTypes(editableAnnotations);

        pspdfConfiguration = builder.build();

        Bundle args = new Bundle();
        // A null list is stored under each of these two keys.
        args.putStringArrayList(PSPDFKIT_P_ARG, null);
        args.putStringArrayList(PSPDFKIT_CONTENT_SIGNATURES_ARG, null);
        args.putParcelable(PSPDFKIT_CONFIGURATION_ARG, pspdfConfiguration);

        // The nav document goes in as Serializable and the URI as Parcelable; onCreate reads both
        // back.
        args.putSerializable(NAV_DOCUMENT_ARG, navDocument);
        args.putParcelable(PDF_FILE_URI_ARG, pdfFileUri);

        LiveSlidesFragment liveSlidesFragment = new LiveSlidesFragment();
        liveSlidesFragment.setArguments(args);
        return liveSlidesFragment;
    }

    /**
     * Paired with unregisterBackPressedListener in onStop, so the activity only routes back
     * presses here while the fragment is started.
     */
    private void registerBackPressedListener() {
        ((PrireRoActivity) getActivity()).registerBackPressedListener(this);
    }

    /**
     * Undoes hideSlidingPaneLayoutIfVisible when the fragment stops.
     */
    private void showSlidingPaneLayoutIfPresent() {
        View slidingPaneLayout = getActivity().findViewById(R.id.sliding_pane_layout);
        if (slidingPaneLayout != null) {
            slidingPaneLayout.setVisibility(View.VISIBLE);
        }
    }

    private void unregisterBackPressedListener() {
        ((PrireRoActivity) getActivity()).removeBackPressedListener(this);
    }

    /**
     * Each call creates a new PdfToolbarImpl with this fragment as its callback and installs its
     * view on the right of the action bar, vertically centred.
     */
    @Override
    public void addToolbar() {
        ((PrireRoActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        pdfToolbar = new PdfToolbarImpl(this);
        actionBarButtonView = pdfToolbar.getView(getActivity().getLayoutInflater());
        final ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        ((PrireRoActivity) getActivity()).getSupportActionBar().setCustomView(actionBarButtonView, layout);
    }

    @Override
    public void bindAnnotationCreationController(AnnotationCreationController annotationCreationController) {
        // The inspector exists only after onViewCreated, so a bind before then skips the
        // inspector.
        if (annotationCreationInspectorController != null) {
            annotationCreationInspectorController.bindAnnotationCreationController(annotationCreationController);
        }

        // Without the toolbar and its coordinator, binding is skipped and nothing is displayed.
        if (annotationCreationToolbar != null && toolbarCoordinatorLayout != null) {
            annotationCreationToolbar.bindController(annotationCreationController);
            toolbarCoordinatorLayout.displayContextualToolbar(annotationCreationToolbar, true);
        }
    }

    @Override
    public void bindAnnotationEditingController(AnnotationEditingController annotationEditingController) {
        if (annotationEditingInspectorController != null) {
            annotationEditingInspectorController.bindAnnotationEditingController(annotationEditingController);
        }

        if (annotationEditingToolbar != null && toolbarCoordinatorLayout != null) {
            annotationEditingToolbar.bindController(annotationEditingController);
            toolbarCoordinatorLayout.displayContextualToolbar(annotationEditingToolbar, true);
        }
    }

    @Override
    public void bindTextSelectionController(TextSelectionController textSelectionController) {
        if (textSelectionToolbar != null && toolbarCoordinatorLayout != null) {
            textSelectionToolbar.bindController(textSelectionController);
            toolbarCoordinatorLayout.displayContextualToolbar(textSelectionToolbar, true);
        }
    }


    /**
     * Resets the orientation that lockScreenInPortraitMode requested; nothing happens while the
     * fragment is detached.
     */
    @Override
    public void clearScreenOrientationMode() {
        if (getActivity() != null)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Each enable/disable pair shows or hides one button on pdfToolbar.
     */
    @Override
    public void disableEdit() {
        pdfToolbar.hideEdit();
    }

    @Override
    public void disableGrid() {
        pdfToolbar.hideGrid();
    }

    @Override
    public void disableQnA() {
        pdfToolbar.hideQnA();
    }

    @Override
    public void disableSearch() {
        pdfToolbar.hideSearch();
    }

    @Override
    public void disableSharing() {
        pdfToolbar.hideSharing();
    }

    @Override
    public void disableVoting() {
        pdfToolbar.hideVoting();
    }

    @Override
    public void enableEdit() {
        pdfToolbar.showEdit();
    }

    @Override
    public void enableGrid() {
        pdfToolbar.showGrid();
    }

    @Override
    public void enableQnA() {
        pdfToolbar.showQnA();
    }

    @Override
    public void enableSearch() {
        pdfToolbar.showSearch();
    }

    @Override
    public void enableSharing() {
        pdfToolbar.showSharing();
    }

    @Override
    public void enableVoting() {
        pdfToolbar.showVoting();
    }

    /**
     * Each event target is rendered as a Mustache template, parsed as a PrireRo URI and run against
     * this fragment. A failure is logged and skipped, so the remaining events still run.
     */
    @Override
    public void executeNavEvents(@NonNull List<NavEvent> navEvents) {
        // A null list throws NullPointerException; an empty list runs nothing.
        Preconditions.checkNotNull(navEvents, "NavEvent list is NULL!");
        for (NavEvent navEvent : navEvents) {
            try {
                // The target is rendered with a fresh, empty RenderValues before parsing, so any
                // exception from rendering, parsing or running the function is caught and logged
                // per event.
                String parsedJson = MustacheHelper.execute(navEvent.getTarget(), new RenderValues());
                PrireRoUri prireRoUri = PrireRoUri.parse(parsedJson);
                prireRoUri.getFunction().execute(this);
            } catch (Exception ex) {
                PrireRoLog.e("LiveSlidesFragment", "Unable to execute nav event: " + navEvent.getTarget(), ex);
            }
        }
    }

    /**
     * Leaves whichever special mode PdfFragment has active, which in turn ends the contextual
     * toolbar binding.
     */
    @Override
    public void hideEditView() {
        exitCurrentlyActiveMode();
    }

    @Override
    public void hideToolbar() {
        ((PrireRoActivity) getActivity()).getSupportActionBar().hide();
    }

    /**
     * Reports true whenever any contextual toolbar is shown, including the text selection one.
     */
    @Override
    public boolean isEditViewVisible() {
        return toolbarCoordinatorLayout.isDisplayingContextualToolbar();
    }

    @Override
    public boolean isToolbarVisible() {
        return ((PrireRoActivity) getActivity()).getSupportActionBar().isShowing();
    }

    @Override
    public void lockScreenInPortraitMode() {
        if (getActivity() != null)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * The presenter decides whether the back press is consumed; the returned value goes back to
     * PrireRoActivity.
     */
    @Override
    public boolean onBackPressed() {
        return userActionsListener.backClicked();
    }

    /**
     * The presenter saves its configuration here and in onPause.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        userActionsListener.saveConfiguration();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new presenter is made each time onCreate runs, from the nav document stored in the
        // arguments.
        userActionsListener = new LiveSlidesPresenter(this, (DocumentNavDoc) getArguments().getSerializable(NAV_DOCUMENT_ARG));

        pdfFileUri = getArguments().getParcelable(PDF_FILE_URI_ARG);
        // The PDF is read through the content resolver for the stored URI rather than from a file
        // path.
        ContentResolverDataProvider contentResolverDataProvider = new ContentResolverDataProvider(pdfFileUri);
        setCustomPdfSource(new DocumentSource(contentResolverDataProvider));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears everything the superclass and other sources added, so the options menu stays
        // empty and only the title is reapplied.
        menu.clear();
        setToolbarTitle(toolbarTitle);
    }

    /**
     * The edit, QnA and voting clicks go to the presenter; grid, search and share clicks do
     * nothing here.
     */
    @Override
    public void onEditClicked() {
        userActionsListener.editClicked();
    }

    @Override
    public void onGridClicked() {

    }

    @Override
    public void onPause() {
        super.onPause();
        userActionsListener.saveConfiguration();
    }

    @Override
    public void onQnAClicked() {
        userActionsListener.questionAndAnswerClicked();
    }

    @Override
    public void onSearchClicked() {

    }

    @Override
    public void onShareClicked() {

    }

    /**
     * Order matters for onStop, which undoes these four steps in the same order: presenter
     * registration, page monitoring, back-press routing and the hidden sliding pane.
     */
    @Override
    public void onStart() {
        super.onStart();
        userActionsListener.register();
        userActionsListener.startPageMonitoring();
        registerBackPressedListener();
        hideSlidingPaneLayoutIfVisible();
    }

    /**
     * Mirrors onStart so the presenter and activity stop receiving events and the sliding pane
     * comes back.
     */
    @Override
    public void onStop() {
        super.onStop();
        userActionsListener.unregister();
        userActionsListener.stopPageMonitoring();
        unregisterBackPressedListener();
        showSlidingPaneLayoutIfPresent();
    }

    /**
     * The overlays need the root view from the superclass, so they are added after
     * super.onViewCreated.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addToolbarCoordinator(view);
        view.setBackgroundColor(getResources().getColor(android.R.color.background_light));
        // Without this, onCreateOptionsMenu is not called and the menu clearing and title restore
        // never happen.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onVotingClicked() {
        userActionsListener.votingClicked();
    }

    /**
     * These register/unregister wrappers give the presenter access to PdfFragment's listener lists
     * without exposing the fragment itself.
     */
    @Override
    public void registerAnnotationCreationModeChangeListener(@NonNull AnnotationManager.OnAnnotationCreationModeChangeListener listener) {
        addOnAnnotationCreationModeChangeListener(listener);
    }

    @Override
    public void registerAnnotationEditingModeChangeListener(@NonNull AnnotationManager.OnAnnotationEditingModeChangeListener listener) {
        addOnAnnotationEditingModeChangeListener(listener);
    }

    @Override
    public void registerDocumentListener(@NonNull DocumentListener listener) {
        addDocumentListener(listener);
    }

    @Override
    public void registerTextSelectionModeChangeListener(@NonNull TextSelectionManager.OnTextSelectionModeChangeListener listener) {
        addOnTextSelectionModeChangeListener(listener);
    }

    /**
     * Only the custom view is detached; actionBarButtonView keeps its reference, and addToolbar
     * replaces it with a new view.
     */
    @Override
    public void removeToolbar() {
        View view = actionBarButtonView;
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(actionBarButtonView);
        }
    }

    /**
     * A null title throws before anything is stored or shown.
     */
    @Override
    public void setToolbarTitle(@NonNull String toolbarTitle) {
        Preconditions.checkNotNull(toolbarTitle, "Toolbar title is NULL!");
        this.toolbarTitle = toolbarTitle;
        ((PrireRoActivity) getActivity()).getSupportActionBar().setTitle(toolbarTitle);
    }

    /**
     * Entering annotation creation mode is what leads to bindAnnotationCreationController and its
     * toolbar.
     */
    @Override
    public void showEditView() {
        enterAnnotationCreationMode();
    }

    /**
     * The page change is animated.
     */
    @Override
    public void showPage(int pageIndex) {
        setPageIndex(pageIndex, true);
    }

    @Override
    public void showToastMessage(@NonNull String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToolbar() {
        ((PrireRoActivity) getActivity()).getSupportActionBar().show();
    }

    /**
     * The voting screen is pushed above this fragment, keyed by the nav document's id.
     */
    @Override
    public void showVotingFragment(@NonNull VoteCommentNavDoc voteCommentNavDocument) {
        Preconditions.checkNotNull(voteCommentNavDocument, "VoteCommentNavDoc is NULL!");
        NavFragment votingFragment = NavFragment.createNavFragment(voteCommentNavDocument);
        FragmentHelper.addTopFragment(votingFragment, voteCommentNavDocument.getId(), true);
    }

    /**
     * The contextual toolbar is removed before the controllers are unbound; unlike the bind
     * methods, these fields are not null-checked, so this requires onViewCreated to have run.
     */
    @Override
    public void unbindAnnotationCreationController() {
        toolbarCoordinatorLayout.removeContextualToolbar(true);

        annotationCreationToolbar.unbindController();
        annotationCreationInspectorController.unbindAnnotationCreationController();
    }

    @Override
    public void unbindAnnotationEditingController() {
        toolbarCoordinatorLayout.removeContextualToolbar(true);

        annotationEditingToolbar.unbindController();
        annotationEditingInspectorController.unbindAnnotationEditingController();
    }

    /**
     * Text selection has no inspector, so only the toolbar is unbound.
     */
    @Override
    public void unbindTextSelectionController() {
        toolbarCoordinatorLayout.removeContextualToolbar(true);

        textSelectionToolbar.unbindController();
    }

    @Override
    public void unregisterAnnotationCreationModeChangeListener(@NonNull AnnotationManager.OnAnnotationCreationModeChangeListener listener) {
        removeOnAnnotationCreationModeChangeListener(listener);
    }

    @Override
    public void unregisterAnnotationEditingModeChangeListener(@NonNull AnnotationManager.OnAnnotationEditingModeChangeListener listener) {
        removeOnAnnotationEditingModeChangeListener(listener);
    }

    @Override
    public void unregisterDocumentListener(@NonNull DocumentListener listener) {
        removeDocumentListener(listener);
    }

    @Override
    public void unregisterTextSelectionModeChangeListener(@NonNull TextSelectionManager.OnTextSelectionModeChangeListener listener) {
        removeOnTextSelectionModeChangeListener(listener);
    }
}
