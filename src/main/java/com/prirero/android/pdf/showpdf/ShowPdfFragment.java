/*
 * Shows a PDF, read through the content resolver from a URI in the fragment arguments, inside
 * PSPDFKit's PdfFragment, and lays a bottom thumbnail bar, a search view, a thumbnail grid and
 * contextual annotation and text-selection toolbars with property inspectors over the page view.
 * It acts as the passive view of a presenter created in onCreate: clicks from the custom
 * action-bar toolbar and back presses are forwarded to it, and it calls back through the enable,
 * disable, show, hide, bind and register methods. Order matters: onCreate makes the presenter and
 * sets the document source, onViewCreated builds the overlay views, and addToolbar must run before
 * any toolbar enable or disable call. onStart and onStop register and unregister with the
 * presenter and the activity, and onResume and onPause restore and save the presenter's
 * configuration.
 */
package com.prirero.android.pdf.showpdf;

import android.content.Intent;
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

import androidx.annotation.IntRange;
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
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.providers.ContentResolverDataProvider;
import com.pspdfkit.document.search.SearchResult;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.PdfThumbnailBar;
import com.pspdfkit.ui.PdfThumbnailGrid;
import com.pspdfkit.ui.inspector.PropertyInspectorCoordinatorLayout;
import com.pspdfkit.ui.inspector.annotation.AnnotationCreationInspectorController;
import com.pspdfkit.ui.inspector.annotation.AnnotationEditingInspectorController;
import com.pspdfkit.ui.inspector.annotation.DefaultAnnotationCreationInspectorController;
import com.pspdfkit.ui.inspector.annotation.DefaultAnnotationEditingInspectorController;
import com.pspdfkit.ui.search.PdfSearchViewModular;
import com.pspdfkit.ui.search.SearchResultHighlighter;
import com.pspdfkit.ui.search.SimpleSearchResultListener;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.TextSelectionController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;
import com.pspdfkit.ui.special_mode.manager.TextSelectionManager;
import com.pspdfkit.ui.thumbnail.PdfThumbnailBarController;
import com.pspdfkit.ui.toolbar.AnnotationCreationToolbar;
import com.pspdfkit.ui.toolbar.AnnotationEditingToolbar;
import com.pspdfkit.ui.toolbar.TextSelectionToolbar;
import com.pspdfkit.ui.toolbar.ToolbarCoordinatorLayout;
import com.pspdfkit.utils.PdfUtils;
import com.prirero.android.R;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.helpers.FileHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.navdoc.DocumentNavDoc;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.pdf.views.PdfToolbar;
import com.prirero.android.pdf.views.PdfToolbarImpl;

import java.util.Arrays;
import java.util.List;

/**
 * Must be hosted by a PrireRoActivity: several methods cast getActivity() to it to reach the
 * support action bar and the back-press registry, so any other host fails with a
 * ClassCastException.
 */
public class ShowPdfFragment extends PdfFragment implements ShowPdfContract.View, PdfToolbar.PdfToolbarCallback, PrireRoActivity.BackPressedListener {

    static final String NAV_DOCUMENT_ARG = "nav_document_arg";
    static final String PDF_FILE_URI_ARG = "pdf_file_uri_arg";
    /**
     * The three PSPDFKit-prefixed keys are written by the factory next to the two own keys; of
     * them onCreate reads back only the configuration.
     */
    static final String PSPDFKIT_P_ARG = "PSPDFKit.P";
    static final String PSPDFKIT_CONTENT_SIGNATURES_ARG = "PSPDFKit.ContentSignatures";
    static final String PSPDFKIT_CONFIGURATION_ARG = "PSPDFKit.Configuration";
    /**
     * Created in addToolbar; every enable and disable method dereferences it, so they throw a
     * NullPointerException if called before addToolbar.
     */
    private PdfToolbarImpl pdfToolbar;
    /**
     * Kept so removeToolbar can detach this exact view from the action bar.
     */
    private View actionBarButtonView;
    private PdfSearchViewModular pspdfSearchViewModular;
    private PdfThumbnailGrid pspdfThumbnailGrid;
    private PdfThumbnailBar pspdfThumbnailBar;
    /**
     * The presenter, created in onCreate; every lifecycle and click callback goes through it, so
     * none of them may run before onCreate.
     */
    private ShowPdfContract.UserActionsListener userActionsListener;
    /**
     * Starts false, so the highlight tool stays hidden until enableTextHighlight is called; it is
     * read only when the creation toolbar is bound.
     */
    private boolean isTextHighlightEnabled;
    /**
     * Created with the three toolbars and both inspector controllers in addToolbarCoordinator; the
     * unbind methods use them without null checks, so those need onViewCreated to have run.
     */
    private ToolbarCoordinatorLayout toolbarCoordinatorLayout;
    private AnnotationCreationToolbar annotationCreationToolbar;
    private TextSelectionToolbar textSelectionToolbar;
    private AnnotationEditingToolbar annotationEditingToolbar;
    private AnnotationEditingInspectorController annotationEditingInspectorController;
    private AnnotationCreationInspectorController annotationCreationInspectorController;
    /**
     * Registered as a drawable provider in addSearchView, so the results it collects are painted
     * over the pages.
     */
    private SearchResultHighlighter highlighter;
    /**
     * Feeds both the document source in onCreate and the shared stream in showShareView.
     */
    private Uri pdfFileUri;
    /**
     * Static, so all instances share it. Each call to newInstanceWithPdfFileUriAndNavDoc replaces
     * it, and every instance passes the most recently built one to its search view, thumbnail bar
     * and grid. If the factory has not run in this process, onCreate restores it from the arguments.
     */
    private static PdfConfiguration pspdfConfiguration;
    /**
     * Remembered so onCreateOptionsMenu can set the title again after clearing the menu.
     */
    private String toolbarTitle;

    /**
     * Adds a full-width bar pinned to the bottom of the fragment's root view, which must be a
     * ViewGroup for the cast to work; tapping a page in the bar moves the main view to that page.
     */
    private void addBottomThumbnailBar(View contentView) {
        pspdfThumbnailBar = new PdfThumbnailBar(getContext());
        pspdfThumbnailBar.setId(R.id.pspdf_thumbnailbar_id);
        FrameLayout.LayoutParams pspdfThumbnailBarLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pspdfThumbnailBarLayoutParams.gravity = Gravity.BOTTOM;

        pspdfThumbnailBar.setOnPageChangedListener(new PdfThumbnailBar.OnPageChangedListener() {
            @Override
            public void onPageChanged(@NonNull PdfThumbnailBarController pdfThumbnailBarController, int pageIndex) {
                ShowPdfFragment.this.setPageIndex(pageIndex);
            }
        });
        pspdfThumbnailBar.setBackgroundColor(getResources().getColor(R.color.half_transparent));

        ((ViewGroup) contentView).addView(pspdfThumbnailBar, pspdfThumbnailBarLayoutParams);
        // Registering the bar's own document listener lets it hear document events from this
        // fragment, such as page changes.
        registerDocumentListener(pspdfThumbnailBar.getDocumentListener());
    }

    /**
     * Sets up search in two parts: the highlighter paints results on the pages, and the search
     * view is added on top of the root view and listens to document events.
     */
    private void addSearchView(View contentView) {
        highlighter = new SearchResultHighlighter(getContext());
        addDrawableProvider(highlighter);

        pspdfSearchViewModular = new PdfSearchViewModular(getContext());
        pspdfSearchViewModular.setId(R.id.pspdf_searchview_modular_id);
        ((ViewGroup) contentView).addView(pspdfSearchViewModular);
        registerDocumentListener(pspdfSearchViewModular);

        // Routes search events to the highlighter: new batches are added to the results already
        // shown, clearing empties them, and a selection marks one result.
        pspdfSearchViewModular.setSearchViewListener(new SimpleSearchResultListener() {
            @Override
            public void onMoreSearchResults(@NonNull List<SearchResult> searchResults) {
                highlighter.addSearchResults(searchResults);
            }

            @Override
            public void onSearchCleared() {
                highlighter.clearSearchResults();
            }

            @Override
            public void onSearchResultSelected(@Nullable SearchResult searchResult) {
                highlighter.setSelectedSearchResult(searchResult);
                // A null selection only clears the marked result; nothing scrolls.
                if (searchResult != null) {
                    // The union of the result's page rectangles brings a match that spans several
                    // lines into view as one area, animated over 250 ms.
                    ShowPdfFragment.this.scrollTo(PdfUtils.createPdfRectUnion(searchResult.textBlock.pageRects), searchResult.pageIndex, 250L, false);
                }
            }
        });
    }

    /**
     * Adds a full-size page grid that starts invisible and appears only through showGridView.
     */
    private void addThumbnailGrid(View contentView) {
        pspdfThumbnailGrid = new PdfThumbnailGrid(getContext());
        pspdfThumbnailGrid.setId(R.id.pspdf_thumbnail_grid_id);
        pspdfThumbnailGrid.setClipToPadding(false);
        // Forced left-to-right so pages are laid out in the same order under right-to-left
        // locales.
        pspdfThumbnailGrid.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        FrameLayout.LayoutParams pspdfThumbnailGridLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pspdfThumbnailGrid.setVisibility(View.INVISIBLE);
        ((ViewGroup) contentView).addView(pspdfThumbnailGrid, pspdfThumbnailGridLayoutParams);
        registerDocumentListener(pspdfThumbnailGrid);

        // Choosing a page jumps the main view there and closes the grid in one step.
        pspdfThumbnailGrid.setOnPageClickListener(new PdfThumbnailGrid.OnPageClickListener() {
            @Override
            public void onPageClick(@NonNull PdfThumbnailGrid pdfThumbnailGrid, @IntRange(from = 0) int pageIndex) {
                ShowPdfFragment.this.setPageIndex(pageIndex);
                pdfThumbnailGrid.hide();
            }
        });
    }

    /**
     * Adds a full-size container holding the toolbar coordinator, then the inspector layout on top
     * of it; the three toolbars are only created here and are shown later by the coordinator when
     * a controller is bound.
     */
    private void addToolbarCoordinator(View metricsView) {
        final FrameLayout flContextualToolbar = new FrameLayout(getContext());
        flContextualToolbar.setId(R.id.pspdf_toolbar_coordinator_container_id);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        toolbarCoordinatorLayout = new ToolbarCoordinatorLayout(getContext());
        flContextualToolbar.addView(toolbarCoordinatorLayout);
        ((ViewGroup) metricsView).addView(flContextualToolbar, layoutParams);

        annotationCreationToolbar = new AnnotationCreationToolbar(getContext());
        textSelectionToolbar = new TextSelectionToolbar(getContext());
        annotationEditingToolbar = new AnnotationEditingToolbar(getContext());

        PropertyInspectorCoordinatorLayout inspectorCoordinatorLayout = new PropertyInspectorCoordinatorLayout(getContext());
        // The elevation keeps the inspector drawn above the contextual toolbars and page overlays.
        inspectorCoordinatorLayout.setElevation(16F);
        ((ViewGroup) metricsView).addView(inspectorCoordinatorLayout);
        // Both inspector controllers share the single inspector layout added just above.
        annotationEditingInspectorController = new DefaultAnnotationEditingInspectorController(getContext(), inspectorCoordinatorLayout);
        annotationCreationInspectorController = new DefaultAnnotationCreationInspectorController(getContext(), inspectorCoordinatorLayout);
    }

    /**
     * Shows or hides the highlight tool in the creation toolbar from isTextHighlightEnabled; if
     * the item is not found, nothing changes. Only the bind of the creation controller calls it,
     * so a flag change takes effect at the next bind.
     */
    private void enableOrDisableTextHighlight() {
        View highlightItem = annotationCreationToolbar.findViewById(R.id.pspdf__annotation_creation_toolbar_item_highlight);
        if (highlightItem != null)
            if (isTextHighlightEnabled) {
                highlightItem.setVisibility(View.VISIBLE);
            }
            else
            {
                highlightItem.setVisibility(View.GONE);
            }
    }

    /**
     * Builds the fragment: both arguments are checked, so null throws a NullPointerException. The
     * new configuration also replaces the shared static one before being stored in the arguments.
     */
    public static ShowPdfFragment newInstanceWithPdfFileUriAndNavDoc(@NonNull Uri pdfFileUri, @NonNull NavDoc navDoc) {

        Preconditions.checkNotNull(pdfFileUri, "PdfFileUri is NULL!");
        Preconditions.checkNotNull(navDoc, "NavDocument is NULL!");

        // Configuration.
        PdfConfiguration.Builder builder = new PdfConfiguration.Builder();
        // Pages scroll sideways one at a time, each fitted to the screen, and the document always
        // opens at its first page instead of the last one viewed.
        builder.scrollDirection(PageScrollDirection.HORIZONTAL);
        builder.restoreLastViewedPage(false);
        builder.zoomOutBounce(true);
        builder.layoutMode(PageLayoutMode.SINGLE);
        builder.fitMode(PageFitMode.FIT_TO_SCREEN);
        // Only highlight and note annotations can be edited.
        builder.editableAnnotationTypes(Arrays.asList(AnnotationType.HIGHLIGHT, AnnotationType.NOTE));
        pspdfConfiguration = builder.build();

        // Fragment parameters.
        Bundle arguments = new Bundle();
        arguments.putStringArrayList(PSPDFKIT_P_ARG, null);
        arguments.putStringArrayList(PSPDFKIT_CONTENT_SIGNATURES_ARG, null);
        arguments.putParcelable(PSPDFKIT_CONFIGURATION_ARG, pspdfConfiguration);
        // Stored as Serializable, but onCreate casts it to DocumentNavDoc, so a NavDoc of another
        // type fails there with a ClassCastException.
        arguments.putSerializable(NAV_DOCUMENT_ARG, navDoc);
        arguments.putParcelable(PDF_FILE_URI_ARG, pdfFileUri);

        ShowPdfFragment fragment = new ShowPdfFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Paired with unregisterBackPressedListener: onStart registers and onStop removes, so back
     * presses reach the presenter only while the fragment is started.
     */
    private void registerBackPressedListener() {
        ((PrireRoActivity) getActivity()).registerBackPressedListener(this);
    }

    /**
     * Undoes hideSlidingPaneLayoutIfVisible when the fragment stops; does nothing if the activity
     * has no such view.
     */
    private void showSlidingPaneLayoutIfPresent() {
        View view = getActivity().findViewById(R.id.sliding_pane_layout);
        if (view != null)
            view.setVisibility(View.VISIBLE);
    }

    private void unregisterBackPressedListener() {
        ((PrireRoActivity) getActivity()).removeBackPressedListener(this);
    }

    /**
     * Puts the PDF toolbar's view, with this fragment as its click callback, into the action bar
     * as a custom view aligned right and centred vertically; custom display is switched on first
     * so the view shows.
     */
    @Override
    public void addToolbar() {
        ((PrireRoActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        pdfToolbar = new PdfToolbarImpl(this);
        actionBarButtonView = pdfToolbar.getView(getActivity().getLayoutInflater());
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        ((PrireRoActivity) getActivity()).getSupportActionBar().setCustomView(actionBarButtonView, layoutParams);
    }

    /**
     * Binds the inspector and the creation toolbar to the controller, then shows the toolbar
     * animated. The null checks make an early call before onViewCreated do nothing, and the
     * highlight tool is updated only after the toolbar is displayed.
     */
    @Override
    public void bindAnnotationCreationController(AnnotationCreationController controller) {
        if (annotationCreationInspectorController != null)
            annotationCreationInspectorController.bindAnnotationCreationController(controller);
        if (annotationCreationToolbar != null && toolbarCoordinatorLayout != null) {
            annotationCreationToolbar.bindController(controller);
            toolbarCoordinatorLayout.displayContextualToolbar(annotationCreationToolbar, true);
            enableOrDisableTextHighlight();
        }
    }

    /**
     * Same as the creation bind, but for editing; the highlight flag is not applied here.
     */
    @Override
    public void bindAnnotationEditingController(AnnotationEditingController controller) {
        if (annotationEditingInspectorController != null)
            annotationEditingInspectorController.bindAnnotationEditingController(controller);
        if (annotationEditingToolbar != null && toolbarCoordinatorLayout != null) {
            annotationEditingToolbar.bindController(controller);
            toolbarCoordinatorLayout.displayContextualToolbar(annotationEditingToolbar, true);
        }
    }

    /**
     * Text selection has a toolbar but no inspector, so only the toolbar is bound and shown.
     */
    @Override
    public void bindTextSelectionController(TextSelectionController controller) {
        if (textSelectionToolbar != null && toolbarCoordinatorLayout != null) {
            textSelectionToolbar.bindController(controller);
            toolbarCoordinatorLayout.displayContextualToolbar(textSelectionToolbar, true);
        }
    }

    /**
     * Gives orientation back to the system; does nothing when detached from an activity.
     */
    @Override
    public void clearScreenOrientationMode() {
        if (getActivity() != null)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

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

    /**
     * Stores the flag only; the creation toolbar picks it up the next time a creation controller
     * is bound.
     */
    @Override
    public void disableTextHighlight() {
        isTextHighlightEnabled = false;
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

    /**
     * Stores the flag only, like disableTextHighlight.
     */
    @Override
    public void enableTextHighlight() {
        isTextHighlightEnabled = true;
    }

    @Override
    public void enableVoting() {
        pdfToolbar.showVoting();
    }

    /**
     * Leaves whichever special mode is active, which may be editing or text selection, not just
     * creation.
     */
    @Override
    public void hideCreationView() {
        exitCurrentlyActiveMode();
    }

    @Override
    public void hideGridView() {
        pspdfThumbnailGrid.hide();
    }

    @Override
    public void hideSearchView() {
        pspdfSearchViewModular.hide();
    }

    @Override
    public void hideThumbnailBar() {
        pspdfThumbnailBar.setVisibility(View.GONE);
    }

    @Override
    public void hideToolbar() {
        ((PrireRoActivity) getActivity()).getSupportActionBar().hide();
    }

    /**
     * True while any contextual toolbar is shown, including the editing and text-selection ones.
     */
    @Override
    public boolean isCreationViewVisible() {
        return toolbarCoordinatorLayout.isDisplayingContextualToolbar();
    }

    @Override
    public boolean isGridViewVisible() {
        return pspdfThumbnailGrid.isDisplayed();
    }

    @Override
    public boolean isSearchViewVisible() {
        return pspdfSearchViewModular.isDisplayed();
    }

    @Override
    public boolean isThumbnailBarVisible() {
        // INVISIBLE and GONE both count as not visible.
        return pspdfThumbnailBar.getVisibility() == View.VISIBLE ? true : false;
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
     * The presenter's result is returned as is, so it decides whether the back press is consumed
     * here.
     */
    @Override
    public boolean onBackPressed() {
        return userActionsListener.backClicked();
    }

    /**
     * Saves the presenter's configuration on every configuration change, just as onPause does.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        userActionsListener.saveConfiguration();
    }

    /**
     * The presenter is built before the document source is set. The configuration comes from the
     * arguments only when the static field is still null, for example in a new process; otherwise
     * the most recently built one is kept.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userActionsListener = new ShowPdfPresenter(this, (DocumentNavDoc) getArguments().getSerializable(NAV_DOCUMENT_ARG));
        pdfFileUri = getArguments().getParcelable(PDF_FILE_URI_ARG);
        if (pspdfConfiguration == null)
            pspdfConfiguration = getArguments().getParcelable(PSPDFKIT_CONFIGURATION_ARG);

        // Reads the PDF through the content resolver, so the URI may be a content URI rather than
        // a file path.
        ContentResolverDataProvider contentResolverDataProvider = new ContentResolverDataProvider(pdfFileUri);
        setCustomPdfSource(new DocumentSource(contentResolverDataProvider));
    }

    /**
     * Clears every item, including those PdfFragment added, then sets the stored title again;
     * setToolbarTitle must have run before the menu is created, since the stored title passes
     * through its null check.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        menu.clear();
        setToolbarTitle(toolbarTitle);
    }

    @Override
    public void onEditClicked() {
        userActionsListener.editClicked();
    }

    @Override
    public void onGridClicked() {
        userActionsListener.gridClicked();
    }

    /**
     * Pairs with onResume, which restores what is saved here.
     */
    @Override
    public void onPause() {
        super.onPause();
        userActionsListener.saveConfiguration();
    }

    @Override
    public void onResume() {
        super.onResume();
        userActionsListener.restoreConfiguration();
    }

    @Override
    public void onSearchClicked() {
        userActionsListener.searchClicked();
    }

    @Override
    public void onShareClicked() {
        userActionsListener.shareClicked();
    }

    /**
     * The presenter registers and the back listener is added before the sliding pane is hidden;
     * onStop reverses all three in the same order.
     */
    @Override
    public void onStart() {
        super.onStart();
        userActionsListener.register();
        registerBackPressedListener();
        hideSlidingPaneLayoutIfVisible();
    }

    /**
     * Hides the activity's sliding pane while the PDF is shown; does nothing if the activity has
     * no such view.
     */
    private void hideSlidingPaneLayoutIfVisible() {
        View view = getActivity().findViewById(R.id.sliding_pane_layout);
        if (view != null)
            view.setVisibility(View.GONE);

    }

    @Override
    public void onStop() {
        super.onStop();
        userActionsListener.unregister();
        unregisterBackPressedListener();
        showSlidingPaneLayoutIfPresent();
    }

    /**
     * The overlays are added in this order, so later ones draw on top: thumbnail bar, search view,
     * grid, and then the toolbar container with the inspector above all others. Options menu
     * support makes onCreateOptionsMenu run.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addBottomThumbnailBar(view);
        addSearchView(view);
        addThumbnailGrid(view);
        addToolbarCoordinator(view);
        view.setBackgroundColor(getResources().getColor(android.R.color.background_light));
        setHasOptionsMenu(true);
    }

    @Override
    public void registerAnnotationCreationModeChangeListener(@NonNull AnnotationManager.OnAnnotationCreationModeChangeListener listener) {
        addOnAnnotationCreationModeChangeListener(listener);
    }

    @Override
    public void registerAnnotationEditingModeChangeListener(@NonNull AnnotationManager.OnAnnotationEditingModeChangeListener listener) {
        addOnAnnotationEditingModeChangeListener(listener);
    }

    @Override
    public void registerDocumentListener(@NonNull DocumentListener documentListener) {
        addDocumentListener(documentListener);
    }

    @Override
    public void registerTextSelectionModeChangeListener(@NonNull TextSelectionManager.OnTextSelectionModeChangeListener listener) {
        addOnTextSelectionModeChangeListener(listener);
    }

    /**
     * Detaches the custom action-bar view; does nothing if it was never added or is already
     * detached, and custom display stays switched on.
     */
    @Override
    public void removeToolbar() {
        if (actionBarButtonView != null && actionBarButtonView.getParent() != null)
            ((ViewGroup) actionBarButtonView.getParent()).removeView(actionBarButtonView);
    }

    /**
     * Hands the document to the search view; it needs onViewCreated to have built the view first.
     */
    @Override
    public void setModularSearchViewDocument(PdfDocument pdfDocument) {
        // The configuration used is the shared static one, set by the factory or restored from the
        // arguments in onCreate.
        pspdfSearchViewModular.setDocument(pdfDocument, pspdfConfiguration);
    }

    @Override
    public void setThumbnailBarDocument(PdfDocument pdfDocument) {
        pspdfThumbnailBar.setDocument(pdfDocument, pspdfConfiguration);
    }

    @Override
    public void setThumbnailGridDocument(PdfDocument pdfDocument) {
        pspdfThumbnailGrid.setDocument(pdfDocument, pspdfConfiguration);
    }

    /**
     * Throws a NullPointerException on null; the title is kept so onCreateOptionsMenu can apply it
     * again.
     */
    @Override
    public void setToolbarTitle(@NonNull String title) {
        Preconditions.checkNotNull(title, "Toolbar title is NULL!");
        toolbarTitle = title;
        ((PrireRoActivity) getActivity()).getSupportActionBar().setTitle(title);
    }

    @Override
    public void showCreationView() {
        enterAnnotationCreationMode();
    }

    @Override
    public void showGridView() {
        pspdfThumbnailGrid.show();
    }

    @Override
    public void showSearchView() {
        pspdfSearchViewModular.show();
    }

    /**
     * Shares the PDF itself as the stream, with the title as subject and text; the read-permission
     * flags let the receiving app open the URI.
     */
    @Override
    public void showShareView(@NonNull String shareTitle) {

        Preconditions.checkNotNull(shareTitle, "Share title is NULL!");

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareTitle);
        shareIntent.putExtra(Intent.EXTRA_STREAM, pdfFileUri);
        shareIntent.setType("application/pdf");
        shareIntent.setFlags(FileHelper.getReadPermissionFlags());

        // Started from the activity, so the result with request code 27083 goes to the activity,
        // not to this fragment; the chooser title is looked up through TrHelper.
        getActivity().startActivityForResult(Intent.createChooser(shareIntent, TrHelper.getInstance().find("general.share_using")), 27083);
    }

    @Override
    public void showThumbnailBar() {
        pspdfThumbnailBar.setVisibility(View.VISIBLE);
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
     * Removes the shown contextual toolbar with animation before unbinding the toolbar and the
     * inspector; unlike the bind methods there are no null checks, so this must not run before
     * onViewCreated.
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
     * Text selection has no inspector, so only the toolbar is removed and unbound.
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
    public void unregisterDocumentListener(@NonNull DocumentListener documentListener) {
        removeDocumentListener(documentListener);
    }

    @Override
    public void unregisterTextSelectionModeChangeListener(@NonNull TextSelectionManager.OnTextSelectionModeChangeListener listener) {
        removeOnTextSelectionModeChangeListener(listener);
    }

    @Override
    public void onQnAClicked() {

    }

    @Override
    public void onVotingClicked() {

    }
}
