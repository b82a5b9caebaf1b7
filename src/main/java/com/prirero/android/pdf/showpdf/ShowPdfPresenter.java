/*
 * Presenter for a PDF viewer screen. It turns the nav document's permission flags into toolbar,
 * overlay and annotation behaviour, and reacts to document, annotation-mode and text-selection
 * events from the viewer. register() must run first: it creates the annotation loading task, sets
 * the annotation creator name, registers this object as a listener, builds the toolbars and locks
 * orientation. Once the viewer reports a loaded PdfDocument, stored annotations load
 * asynchronously and are shown through ShowAnnotationsTask, which calls back once per note or
 * highlight. Saving copies note and highlight annotations into the annotations document and saves
 * the PDF. Each save outcome then calls unregister.
 */
package com.prirero.android.pdf.showpdf;

import android.graphics.PointF;
import android.view.MotionEvent;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.common.base.Preconditions;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.HighlightAnnotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.preferences.PSPDFKitPreferences;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.TextSelectionController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;
import com.pspdfkit.ui.special_mode.manager.TextSelectionManager;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.navdoc.DocumentNavDoc;
import com.prirero.android.models.pdf.AnnotationsDocument;
import com.prirero.android.pdf.task.LoadAnnotationDocumentTask;
import com.prirero.android.pdf.task.SaveAnnotationsTask;
import com.prirero.android.pdf.task.ShowAnnotationsTask;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.EnumSet;
import java.util.List;

import timber.log.Timber;

public class ShowPdfPresenter implements ShowPdfContract.UserActionsListener, DocumentListener, AnnotationManager.OnAnnotationCreationModeChangeListener, AnnotationManager.OnAnnotationEditingModeChangeListener, TextSelectionManager.OnTextSelectionModeChangeListener, LoadAnnotationDocumentTask.LoadAnnotationCallback, ShowAnnotationsTask.ShowAnnotationsCallback {

    /**
     * Compared with PdfDocument.getPageCount() in hideThumbnailBarWhenPdfHasOnePage. A document
     * with exactly one page gets no thumbnail bar.
     */
    private static int ONE_PDF_PAGE = 1;

    /**
     * saveConfiguration sets these flags and restoreConfiguration clears them, so a grid or search
     * overlay open before a configuration change reopens once afterwards.
     */
    private boolean restoreSearchView;
    private boolean restoreGridView;
    /**
     * Zero-based index of the visible page, updated by onPageChanged and read by pageContainsText
     * to decide whether text highlighting is offered.
     */
    private int currentPagePosition = 0;

    /**
     * Taken from the singletons when the presenter is built; setTrHelper and setPrireRoApplication
     * can replace them.
     */
    private TrHelper trHelper = TrHelper.getInstance();
    private ShowPdfContract.View showPdfView;
    private LoadAnnotationDocumentTask loadAnnotationDocumentTask;
    private ShowAnnotationsTask showAnnotationsTask;
    private DocumentNavDoc navDocument;
    /**
     * Filled by onAnnotationLoaderSuccess. showAnnotations reads it, and
     * getAllAnnotationsAndStoreThem saves annotations into it.
     */
    private AnnotationsDocument annotationsDocument;
    private PSPDFKitPreferences pspdfKitPreferences;
    /**
     * Stays null until onDocumentLoaded, so every member that reads it outside document callbacks
     * checks for null first.
     */
    private PdfDocument pdfDocument;
    private PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();

    /**
     * Preconditions.checkNotNull throws NullPointerException with the given message if either
     * argument is null, so both fields are non-null afterwards.
     */
    public ShowPdfPresenter(@NonNull ShowPdfContract.View view, @NonNull DocumentNavDoc navDocument) {
        showPdfView = Preconditions.checkNotNull(view, "ShowPdfView is NUll!");
        this.navDocument = Preconditions.checkNotNull(navDocument, "NavDocument is NULL!");
    }

    private void disableQnA() {
        showPdfView.disableQnA();
    }

    private void disableVoting() {
        showPdfView.disableVoting();
    }

    private void setToolbarTitle() {
        showPdfView.setToolbarTitle(navDocument.getTitle());
    }

    /**
     * Edit is offered when the nav document allows any kind of annotation; the specific note and
     * highlight permissions are checked later, per annotation.
     */
    private void showOrHideEdit() {
        if(navDocument.isAnyAnnotationsAllowed()) {
            showPdfView.enableEdit();
        }
        else {
            showPdfView.disableEdit();
        }
    }

    private void showOrHideSearch() {
        if(navDocument.isTextSearchEnabled()) {
            showPdfView.enableSearch();
        }
        else {
            showPdfView.disableSearch();
        }
    }

    private void showOrHideSharing() {
        if (navDocument.isFileSharingEnabled()) {
            showPdfView.enableSharing();
        }
        else {
            showPdfView.disableSharing();
        }
    }

    /**
     * Grid is disabled if either live feature is on. For example, live voting on and live slides
     * off still disables it; only both off enables it.
     */
    private void showOrHideToolbarGrid() {
        if (navDocument.isLiveSlidesEnabled() || navDocument.isLiveVotingEnabled()) {
            showPdfView.disableGrid();
        }
        else {
            showPdfView.enableGrid();
        }
    }

    /**
     * Closes at most one overlay per back press, in priority order creation, grid, search. Returns
     * true when an overlay was closed so the press is consumed; false leaves back handling to the
     * caller.
     */
    @Override
    public boolean backClicked() {
        if (showPdfView.isCreationViewVisible()) {
            showPdfView.hideCreationView();
            return true;
        }
        else if (showPdfView.isGridViewVisible()) {
            showPdfView.hideGridView();
            return true;
        }
        else if (showPdfView.isSearchViewVisible()) {
            showPdfView.hideSearchView();
            return true;
        }
        return false;
    }

    @VisibleForTesting
    public void clearScreenOrientation() {
        showPdfView.clearScreenOrientationMode();
    }

    /**
     * Other overlays and the toolbar are hidden before the creation view opens. Highlighting is
     * enabled only when the current page has text, as found by pageContainsText.
     */
    @Override
    public void editClicked() {
        showPdfView.hideSearchView();
        showPdfView.hideGridView();
        showPdfView.hideToolbar();
        showPdfView.showCreationView();

        if (pageContainsText()) {
            showPdfView.enableTextHighlight();
        }
        else {
            showPdfView.disableTextHighlight();
        }
    }

    @VisibleForTesting
    public void getAllAnnotationsAndStoreThem(PdfDocument pdfDocument) {
        // Only note and highlight annotations are requested; the cast widens the element type so
        // toList yields a List<Annotation> for SaveAnnotationsTask.
        Observable<Annotation> annotationsObservable = pdfDocument.getAnnotationProvider().getAllAnnotationsOfType(EnumSet.of(AnnotationType.NOTE, AnnotationType.HIGHLIGHT))
                .cast(Annotation.class);

        // toList gathers every emitted annotation into one list. That list reaches the consumer on
        // the Android main thread, where a new SaveAnnotationsTask writes it into
        // annotationsDocument.
        annotationsObservable.toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Annotation>>() {
                    @Override
                    public void accept(List<Annotation> annotations) {
                        SaveAnnotationsTask saveAnnotationsTask = new SaveAnnotationsTask(annotations);
                        saveAnnotationsTask.execute(annotationsDocument);
                    }
                });
    }

    @VisibleForTesting
    public LoadAnnotationDocumentTask getLoadAnnotationDocumentTask() {
        return loadAnnotationDocumentTask;
    }

    @VisibleForTesting
    public PdfDocument getPdfDocument() {
        return pdfDocument;
    }

    @VisibleForTesting
    public boolean getRestoreGridView() {
        return restoreGridView;
    }

    @VisibleForTesting
    public boolean getRestoreSearchView() {
        return restoreSearchView;
    }

    /**
     * Search and creation overlays are closed before toggling, so the grid never opens on top of
     * them.
     */
    @Override
    public void gridClicked() {
        showPdfView.hideSearchView();
        showPdfView.hideCreationView();

        if (showPdfView.isGridViewVisible()) {
            showPdfView.hideGridView();
        }
        else {
            showPdfView.showGridView();
        }
    }

    @VisibleForTesting
    public void hideThumbnailBarWhenDisabled() {
        if (!navDocument.isPageBarEnabled()) {
            showPdfView.hideThumbnailBar();
        }
    }

    @VisibleForTesting
    public void hideThumbnailBarWhenPdfHasOnePage() {
        // Before onDocumentLoaded there is no document, and the bar is left unchanged.
        if (pdfDocument != null) {
            int pages = pdfDocument.getPageCount();
            if (pages == ONE_PDF_PAGE) {
                showPdfView.hideThumbnailBar();
            }
        }
    }

    /**
     * Preferences are fetched lazily on first use. The creator name is set only when none is
     * stored yet, so an existing name is kept. The two names are concatenated directly, e.g. "Ann"
     * and "Lee" become "AnnLee".
     */
    @VisibleForTesting
    public void initAnnotationCreator() {
        if (pspdfKitPreferences == null) {
            initPsPdfKitPreferences();
        }

        if (!pspdfKitPreferences.isAnnotationCreatorSet()) {
            String name = prireRoApplication.getActiveEvent().getActivatedPerson().getFName();
            String surname = prireRoApplication.getActiveEvent().getActivatedPerson().getLName();
            pspdfKitPreferences.setAnnotationCreator(name + surname);
        }
    }

    /**
     * The task receives this presenter as its callback, so its results arrive in
     * onHighlightAnnotationLoaded, onTextAnnotationLoaded or onShowAnnotationsError.
     */
    @VisibleForTesting
    public ShowAnnotationsTask initAnnotationsTask(PdfDocument pdfDocument) {
        return new ShowAnnotationsTask(this, pdfDocument);
    }

    @VisibleForTesting
    public void initPsPdfKitPreferences() {
        pspdfKitPreferences = PSPDFKitPreferences.get(prireRoApplication);
    }

    @VisibleForTesting
    public void initTasks() {
        loadAnnotationDocumentTask = new LoadAnnotationDocumentTask(this);
    }

    /**
     * Uses the task from initTasks, so setup (via register) or setLoadAnnotationDocumentTask must
     * have run before this is called.
     */
    @VisibleForTesting
    public void loadAnnotations() {
        loadAnnotationDocumentTask.execute(navDocument);
    }

    /**
     * The toolbar is added before any enable or disable call so those calls act on it. QnA and
     * voting are disabled whatever the nav document's flags say.
     */
    @VisibleForTesting
    public void loadToolbars() {
        showPdfView.addToolbar();
        showOrHideToolbarGrid();
        showOrHideSearch();
        showOrHideSharing();
        showOrHideEdit();
        hideThumbnailBarWhenDisabled();

        disableQnA();
        disableVoting();

        setToolbarTitle();
    }

    /**
     * The message is looked up through TrHelper with the key, the nav type string and the nav
     * document's i18n data, then shown as a toast.
     */
    @Override
    public void onAnnotationLoaderError(Throwable throwable) {
        String message = trHelper.findNative("annotations_loading_error", navDocument.getNavType().getNavString(), navDocument.getI18n());
        showPdfView.showToastMessage(message);
    }

    @Override
    public void onAnnotationLoaderSuccess(AnnotationsDocument annotationsDocument) {
        // Stored before showAnnotations because that method executes the show task with this
        // field.
        this.annotationsDocument = annotationsDocument;
        showAnnotations();
    }

    /**
     * The thumbnail bar, search view and grid receive the document first. The show task is created
     * before loadAnnotations because the load-success callback executes it. The single-page check
     * runs last, after pdfDocument is set.
     */
    @Override
    public void onDocumentLoaded(@NonNull PdfDocument pdfDocument) {
        showPdfView.setThumbnailBarDocument(pdfDocument);
        showPdfView.setModularSearchViewDocument(pdfDocument);
        showPdfView.setThumbnailGridDocument(pdfDocument);

        this.pdfDocument = pdfDocument;
        showAnnotationsTask = initAnnotationsTask(pdfDocument);

        loadAnnotations();
        hideThumbnailBarWhenPdfHasOnePage();
    }

    @Override
    public void onDocumentLoadFailed(@NonNull Throwable throwable) {

    }

    /**
     * Returns true only when annotations are allowed and the document was modified; it then starts
     * the asynchronous copy into the annotations document and calls saveIfModified. An unmodified
     * document returns false without a message; a disallowed one returns false after a toast.
     */
    @Override
    public boolean onDocumentSave(@NonNull PdfDocument pdfDocument, @NonNull DocumentSaveOptions documentSaveOptions) {
        if (navDocument.isAnyAnnotationsAllowed()) {
            if (pdfDocument.wasModified()) {
                getAllAnnotationsAndStoreThem(pdfDocument);
                savePdfDocumentAnnotations(pdfDocument);
                return true;
            }
        }
        else {
            showPdfView.showToastMessage("Cannot save document, annotations are not allowed!");
        }

        return false;
    }

    /**
     * This and the two save callbacks below all end in unregister. unregister tears down only if
     * the document no longer reports modifications.
     */
    @Override
    public void onDocumentSaveCancelled(PdfDocument pdfDocument) {
        unregister();
    }

    @Override
    public void onDocumentSaveFailed(@NonNull PdfDocument pdfDocument, @NonNull Throwable throwable) {
        showWarningLog("onDocumentSaveFailed: " + throwable.getMessage());
        unregister();
    }

    @Override
    public void onDocumentSaved(@NonNull PdfDocument pdfDocument) {
        unregister();
    }

    @Override
    public boolean onDocumentClick() {
        return false;
    }

    @Override
    public void onDocumentZoomed(@NonNull PdfDocument pdfDocument, @IntRange(from = 0L) int pageIndex, float scaleFactor) {

    }

    @Override
    public void onPageUpdated(@NonNull PdfDocument pdfDocument, int pageIndex) {

    }

    @Override
    public void onChangeAnnotationCreationMode(@NonNull AnnotationCreationController annotationCreationController) {

    }

    @Override
    public void onChangeAnnotationEditingMode(@NonNull AnnotationEditingController annotationEditingController) {

    }

    /**
     * Each enter-mode callback binds its controller to the view and hides the toolbar. Editing and
     * text selection also show the thumbnail bar; creation leaves it as is.
     */
    @Override
    public void onEnterAnnotationCreationMode(@NonNull AnnotationCreationController annotationCreationController) {
        showPdfView.bindAnnotationCreationController(annotationCreationController);
        showPdfView.hideToolbar();
    }

    @Override
    public void onEnterAnnotationEditingMode(@NonNull AnnotationEditingController annotationEditingController) {
        showPdfView.bindAnnotationEditingController(annotationEditingController);
        showPdfView.hideToolbar();
        showPdfView.showThumbnailBar();
    }

    @Override
    public void onEnterTextSelectionMode(@NonNull TextSelectionController textSelectionController) {
        showPdfView.bindTextSelectionController(textSelectionController);
        showPdfView.hideToolbar();
        showPdfView.showThumbnailBar();
    }

    /**
     * The exit callbacks undo only the binding and the toolbar. A thumbnail bar shown on entering
     * stays visible.
     */
    @Override
    public void onExitAnnotationCreationMode(@NonNull AnnotationCreationController annotationCreationController) {
        showPdfView.unbindAnnotationCreationController();
        showPdfView.showToolbar();
    }

    @Override
    public void onExitAnnotationEditingMode(@NonNull AnnotationEditingController annotationEditingController) {
        showPdfView.unbindAnnotationEditingController();
        showPdfView.showToolbar();
    }

    @Override
    public void onExitTextSelectionMode(@NonNull TextSelectionController textSelectionController) {
        showPdfView.unbindTextSelectionController();
        showPdfView.showToolbar();
    }

    /**
     * The null check throws NullPointerException with the message. The highlight reaches the view
     * only if the nav document allows highlights; otherwise the user sees a toast.
     */
    @Override
    public void onHighlightAnnotationLoaded(@NonNull HighlightAnnotation highlightAnnotation) {
        Preconditions.checkNotNull(highlightAnnotation, "HighlightAnnotation is NULL!");

        if (navDocument.isHighlightAnnotationsAllowed()) {
            showPdfView.notifyAnnotationHasChanged(highlightAnnotation);
        }
        else {
            showPdfView.showToastMessage("HighlightAnnotations not allowed!");
        }
    }

    @Override
    public void onPageChanged(@NonNull PdfDocument pdfDocument, @IntRange(from = 0L) int pageIndex) {
        this.currentPagePosition = pageIndex;
    }

    /**
     * With the creation view closed, a tap toggles both toolbar and thumbnail bar and returns
     * false so the event is not consumed.
     */
    @Override
    public boolean onPageClick(@NonNull PdfDocument pdfDocument, @IntRange(from = 0L) int pageIndex, @Nullable MotionEvent motionEvent, @Nullable PointF pointF, @Nullable Annotation annotation) {
        if (!showPdfView.isCreationViewVisible()) {
            showOrHideToolbar();
            showOrHideThumbnailBar();
            return false;
        }

        // Consume the click while the annotation creation view is open
        return true;
    }

    @Override
    public void onShowAnnotationsError(String message) {
        showPdfView.showToastMessage(message);
    }

    /**
     * Same pattern as onHighlightAnnotationLoaded, gated by the text-annotation permission
     * instead.
     */
    @Override
    public void onTextAnnotationLoaded(@NonNull NoteAnnotation noteAnnotation) {
        Preconditions.checkNotNull(noteAnnotation, "NoteAnnotation is NULL!");

        if (navDocument.isTextAnnotationsAllowed()) {
            showPdfView.notifyAnnotationHasChanged(noteAnnotation);
        }
        else {
            showPdfView.showToastMessage("TextAnnotations not allowed!");
        }
    }

    /**
     * Reads the text of the zero-based currentPagePosition page. An empty string, or no loaded
     * document, gives false.
     */
    @VisibleForTesting
    public boolean pageContainsText() {
        if (pdfDocument != null) {
            return !pdfDocument.getPageText(currentPagePosition).isEmpty();
        }

        return false;
    }

    /**
     * setup runs first so the load task and creator name exist before listeners can deliver
     * onDocumentLoaded. Toolbars and orientation follow.
     */
    @Override
    public void register() {
        setup();
        registerListeners();
        loadToolbars();
        setScreenOrientation();
    }

    @VisibleForTesting
    public void registerListeners() {
        showPdfView.registerDocumentListener(this);
        showPdfView.registerAnnotationCreationModeChangeListener(this);
        showPdfView.registerAnnotationEditingModeChangeListener(this);
        showPdfView.registerTextSelectionModeChangeListener(this);
    }

    /**
     * Grid is restored before search, and each flag is reset so it applies only once.
     */
    @Override
    public void restoreConfiguration() {
        if (restoreGridView) {
            restoreGridView = false;
            showPdfView.showGridView();
        }

        if (restoreSearchView) {
            restoreSearchView = false;
            showPdfView.showSearchView();
        }
    }

    /**
     * Flags are only ever set to true here; clearing happens in restoreConfiguration. The creation
     * view is closed rather than remembered.
     */
    @Override
    public void saveConfiguration() {
        if (showPdfView.isGridViewVisible()) {
            restoreGridView = true;
        }

        if (showPdfView.isSearchViewVisible()) {
            restoreSearchView = true;
        }

        if (showPdfView.isCreationViewVisible()) {
            showPdfView.hideCreationView();
        }
    }

    /**
     * Both failure types are logged through Timber and swallowed, so callers cannot tell whether
     * the save succeeded.
     */
    @VisibleForTesting
    public void savePdfDocumentAnnotations(@NonNull PdfDocument pdfDocument) {
        try {
            pdfDocument.saveIfModified();
        }
        catch (IOException e) {
            showErrorLog(e.getMessage());
        }
        catch (InvalidPSPDFKitLicenseException e) {
            showErrorLog(e.getMessage());
        }
    }

    @Override
    public void searchClicked() {
        showPdfView.hideGridView();
        showPdfView.hideCreationView();

        if (showPdfView.isSearchViewVisible()) {
            showPdfView.hideSearchView();
        }
        else {
            showPdfView.showSearchView();
        }
    }

    @VisibleForTesting
    public void setAnnotationsDocument(AnnotationsDocument annotationsDocument) {
        this.annotationsDocument = annotationsDocument;
    }

    @VisibleForTesting
    public void setLoadAnnotationDocumentTask(LoadAnnotationDocumentTask loadAnnotationDocumentTask) {
        this.loadAnnotationDocumentTask = loadAnnotationDocumentTask;
    }

    @VisibleForTesting
    public void setPdfDocument(PdfDocument pdfDocument) {
        this.pdfDocument = pdfDocument;
    }

    @VisibleForTesting
    public void setRestoreGridView(boolean restoreGridView) {
        this.restoreGridView = restoreGridView;
    }

    @VisibleForTesting
    public void setRestoreSearchView(boolean restoreSearchView) {
        this.restoreSearchView = restoreSearchView;
    }

    @VisibleForTesting
    public void setScreenOrientation() {
        if (navDocument.isPortraitOnly()) {
            showPdfView.lockScreenInPortraitMode();
        }
    }

    @VisibleForTesting
    public void setShowAnnotationsTask(ShowAnnotationsTask showAnnotationsTask) {
        this.showAnnotationsTask = showAnnotationsTask;
    }

    @VisibleForTesting
    public void setPrireRoApplication(PrireRoApplication prireRoApplication) {
        this.prireRoApplication = prireRoApplication;
    }

    @VisibleForTesting
    public void setTrHelper(TrHelper trHelper) {
        this.trHelper = trHelper;
    }

    @VisibleForTesting
    public void setup() {
        initTasks();
        initAnnotationCreator();
    }

    /**
     * Pending changes are saved first when a document is loaded; the share view is then opened
     * with the nav document title, with or without a document.
     */
    @Override
    public void shareClicked() {
        if (pdfDocument != null) {
            savePdfDocumentAnnotations(pdfDocument);
        }
        showPdfView.showShareView(navDocument.getTitle());
    }

    /**
     * The show task runs only when some annotation kind is allowed. Each loaded annotation is
     * checked again against its own permission in the callbacks.
     */
    @VisibleForTesting
    public void showAnnotations() {
        if (navDocument.isAnyAnnotationsAllowed()) {
            showAnnotationsTask.execute(annotationsDocument);
        }
        else {
            showPdfView.showToastMessage("Annotations not allowed");
        }
    }

    @VisibleForTesting
    public void showErrorLog(String message) {
        Timber.e(message);
    }

    /**
     * Toggles only when the nav document enables the page bar; otherwise taps leave the bar
     * unchanged.
     */
    @VisibleForTesting
    public void showOrHideThumbnailBar() {
        if (navDocument.isPageBarEnabled()) {
            if (showPdfView.isThumbnailBarVisible()) {
                showPdfView.hideThumbnailBar();
            }
            else {
                showPdfView.showThumbnailBar();
            }
        }
    }

    @VisibleForTesting
    public void showOrHideToolbar() {
        if(showPdfView.isToolbarVisible()) {
            showPdfView.hideToolbar();
        }
        else { showPdfView.showToolbar(); }
    }

    @VisibleForTesting
    public void showWarningLog(String message) {
        Timber.w(message);
    }

    /**
     * Unbinds all three controllers whichever mode, if any, is active.
     */
    @VisibleForTesting
    public void unbindControllers() {
        showPdfView.unbindAnnotationEditingController();
        showPdfView.unbindAnnotationCreationController();
        showPdfView.unbindTextSelectionController();
    }

    @VisibleForTesting
    public void unloadToolbars() {
        showPdfView.removeToolbar();
    }

    /**
     * Full teardown (controllers, toolbar, listeners) happens only with a loaded, unmodified
     * document. Screen orientation is cleared in every case. If the document is still modified,
     * listeners stay registered, so a later save callback runs this method again.
     */
    @Override
    public void unregister() {
        if (pdfDocument != null) {
            if (!pdfDocument.wasModified()) {
                unbindControllers();
                unloadToolbars();
                unregisterListeners();
            }
        }

        clearScreenOrientation();
    }

    /**
     * Mirrors registerListeners, removing the same four registrations.
     */
    @VisibleForTesting
    public void unregisterListeners() {
        showPdfView.unregisterDocumentListener(this);
        showPdfView.unregisterAnnotationCreationModeChangeListener(this);
        showPdfView.unregisterAnnotationEditingModeChangeListener(this);
        showPdfView.unregisterTextSelectionModeChangeListener(this);
    }
}
