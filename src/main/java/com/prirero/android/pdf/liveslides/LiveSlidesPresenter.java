/*
 * Coordinates a live slide view with the PSPDFKit document shown in it. It follows a presenter's
 * live page and keeps the reader from scrolling past that page. It also loads, shows and stores
 * the reader's note and highlight annotations. register builds the tasks, wires the listeners and
 * fills the toolbar. onDocumentLoaded starts a chain: LoadAnnotationDocumentTask calls back
 * onAnnotationLoaderSuccess, which runs ShowAnnotationsTask on the same document.
 * LiveSlidesUpdatesTask reports live page changes through onLivePageChanged, and onPageChanged
 * reads the same targetPage and currentPage fields. A save, whether it succeeds, fails or is
 * cancelled, ends in unregister.
 */
package com.prirero.android.pdf.liveslides;

import static com.google.common.base.Preconditions.checkNotNull;

import android.graphics.PointF;
import android.view.MotionEvent;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.HighlightAnnotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;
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
import com.prirero.android.models.navdoc.VoteCommentNavDoc;
import com.prirero.android.models.navdocsections.ActionBarButtonData;
import com.prirero.android.models.navdocsections.LiveSlidesSettings;
import com.prirero.android.models.pdf.AnnotationsDocument;
import com.prirero.android.pdf.task.LiveSlidesUpdatesTask;
import com.prirero.android.pdf.task.LoadAnnotationDocumentTask;
import com.prirero.android.pdf.task.SaveAnnotationsTask;
import com.prirero.android.pdf.task.ShowAnnotationsTask;
import com.prirero.android.utils.PrireRoLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.EnumSet;
import java.util.List;

import timber.log.Timber;

/**
 * Acts as the view's action listener, the document listener and the listener for annotation and
 * text-selection mode changes, so the view forwards all of these events to one instance.
 */
public class LiveSlidesPresenter implements LiveSlidesContract.UserActionsListener, DocumentListener, AnnotationManager.OnAnnotationCreationModeChangeListener, AnnotationManager.OnAnnotationEditingModeChangeListener, LoadAnnotationDocumentTask.LoadAnnotationCallback, TextSelectionManager.OnTextSelectionModeChangeListener, ShowAnnotationsTask.ShowAnnotationsCallback, LiveSlidesUpdatesTask.LiveSlidesListener {

    private static final String TAG = "LiveSlidesPresenter";
    /**
     * Zero-based index of the first page: both page counters start here, and it is the fallback
     * page when the live page cannot be shown.
     */
    private static final int START_PAGE = 0;

    private LiveSlidesContract.View liveSlidesView;
    private DocumentNavDoc navDocument;
    private LiveSlidesUpdatesTask liveSlidesUpdatesTask;
    private LoadAnnotationDocumentTask loadAnnotationDocumentTask;
    private AnnotationsDocument annotationsDocument;
    private ShowAnnotationsTask showAnnotationsTask;
    /**
     * Set by saveConfiguration when the edit view is open and read once by restoreConfiguration,
     * so that a rebuilt view reopens the editor.
     */
    private boolean restoreEditView;
    private PSPDFKitPreferences pspdfKitPreferences;
    /**
     * Stays null until onDocumentLoaded. onLivePageChanged and shouldUnbind check it before they
     * use it.
     */
    private PdfDocument pdfDocument;
    /**
     * Latest live page from the updates task. onPageChanged never lets the reader stay on a page
     * past this index.
     */
    private int targetPage;
    /**
     * Page the reader is on, after clamping. The navigation checks compare it with targetPage.
     */
    private int currentPage;
    private TrHelper trHelper;
    private PrireRoApplication prireRoApplication;

    public LiveSlidesPresenter(@NonNull LiveSlidesContract.View liveSlidesView, @NonNull DocumentNavDoc navDoc) {
        this.liveSlidesView = checkNotNull(liveSlidesView, "LiveSlidesView is NUll!");
        this.navDocument = checkNotNull(navDoc, "LegacyNavDocument is NULL!");
        trHelper = TrHelper.getInstance();
        prireRoApplication = PrireRoApplication.getInstance();
        targetPage = START_PAGE;
        currentPage = START_PAGE;
    }

    @Override
    public void register() {
        // setup must run first, because it creates the updates task that startPageMonitoring
        // executes. restoreConfiguration runs after loadToolbars, so a reopened edit view appears
        // over a toolbar that already exists.
        setup();
        registerListeners();
        loadToolbars();
        restoreConfiguration();
        setScreenOrientation();
    }

    @VisibleForTesting
    public void setScreenOrientation() {
        if (navDocument.isPortraitOnly()) {
            liveSlidesView.lockScreenInPortraitMode();
        }
    }

    @VisibleForTesting
    public void setup() {
        initTasks();
        initAnnotationCreator();
    }

    @VisibleForTesting
    public void registerListeners() {
        liveSlidesView.registerDocumentListener(this);
        liveSlidesView.registerAnnotationCreationModeChangeListener(this);
        liveSlidesView.registerAnnotationEditingModeChangeListener(this);
        liveSlidesView.registerTextSelectionModeChangeListener(this);
    }

    @VisibleForTesting
    public void restoreConfiguration() {
        // The flag is cleared before the edit view is shown, so a second register call does not
        // reopen the editor unless saveConfiguration sets the flag again.
        if (restoreEditView) {
            restoreEditView = false;
            liveSlidesView.showEditView();
        }
    }

    @Override
    public void saveConfiguration() {
        // The flag is only ever set here, never cleared. A closed edit view leaves any earlier
        // true value in place until restoreConfiguration uses it.
        if (liveSlidesView.isEditViewVisible()) {
            restoreEditView = true;
        }
    }

    @VisibleForTesting
    public void loadToolbars() {
        liveSlidesView.addToolbar();
        hideSearch();
        hideGrid();
        hideShare();
        showOrHideEdit();
        showOrHideVoting();
        showOrHideQnA();
        setToolbarTitle();
    }

    @Override
    public void unregister() {
        // Controllers, toolbar and listeners are released only when a document is loaded and
        // unmodified. Otherwise the document listener stays registered, so a later save callback
        // can reach unregister again. Screen orientation is cleared in every case.
        if (shouldUnbind()) {
            unbindControllers();
            unloadToolbars();
            unregisterListeners();
        }
        clearScreenOrientation();
    }

    @VisibleForTesting
    public void clearScreenOrientation() {
        liveSlidesView.clearScreenOrientationMode();
    }

    private boolean shouldUnbind() {
        // Null before load gives false. A loaded document with unsaved edits also gives false, and
        // only a loaded, unmodified document gives true.
        return pdfDocument != null && !pdfDocument.wasModified();
    }

    @VisibleForTesting
    public void unregisterListeners() {
        liveSlidesView.unregisterDocumentListener(this);
        liveSlidesView.unregisterAnnotationCreationModeChangeListener(this);
        liveSlidesView.unregisterAnnotationEditingModeChangeListener(this);
        liveSlidesView.unregisterTextSelectionModeChangeListener(this);
    }

    @VisibleForTesting
    public void unbindControllers() {
        liveSlidesView.unbindAnnotationEditingController();
        liveSlidesView.unbindAnnotationCreationController();
        liveSlidesView.unbindTextSelectionController();
    }

    @VisibleForTesting
    public void unloadToolbars() {
        liveSlidesView.removeToolbar();
    }

    @Override
    public void onDocumentSaveFailed(@NonNull PdfDocument document, @NonNull Throwable exception) {
        Timber.w(exception, "onDocumentSaveFailed");
        // Treated the same as a finished save. Whether teardown happens depends on shouldUnbind,
        // which checks whether the document still reports a modification.
        unregister();
    }

    private void initTasks() {
        LiveSlidesSettings liveSlidesSettings = navDocument.getLiveSlidesSettings();
        // The task is only built here and started in startPageMonitoring. Calling
        // startPageMonitoring before setup would dereference a null task, while stopPageMonitoring
        // checks for null.
        liveSlidesUpdatesTask = new LiveSlidesUpdatesTask(liveSlidesSettings.getRefreshInterval(), this, navDocument);
        loadAnnotationDocumentTask = new LoadAnnotationDocumentTask(this);
    }

    /**
     * Sets the annotation creator from the activated person's name, if none is set yet
     */
    private void initAnnotationCreator() {
        // Fetched lazily, so that preferences injected through setPspdfKitPreferences are kept
        // rather than replaced.
        if (pspdfKitPreferences == null) {
            pspdfKitPreferences = PSPDFKitPreferences.get(prireRoApplication);
        }
        if (!pspdfKitPreferences.isAnnotationCreatorSet()) {
            String fName = prireRoApplication.getActiveEvent().getActivatedPerson().getFName();
            String lName = prireRoApplication.getActiveEvent().getActivatedPerson().getLName();
            // The two parts are joined with no separator: first name "Ann" and last name "Lee"
            // become "AnnLee".
            pspdfKitPreferences.setAnnotationCreator(fName + lName);

        }
    }

    private void hideShare() {
        liveSlidesView.disableSharing();
    }

    private void hideGrid() {
        liveSlidesView.disableGrid();
    }

    private void hideSearch() {
        liveSlidesView.disableSearch();
    }

    @Override
    public boolean backClicked() {
        // Returns true to consume the back press when it closes the edit view; false lets the
        // caller handle back as usual.
        if (liveSlidesView.isEditViewVisible()) {
            liveSlidesView.hideEditView();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void startPageMonitoring() {
        LiveSlidesSettings liveSlidesSettings = navDocument.getLiveSlidesSettings();
        liveSlidesUpdatesTask.execute(liveSlidesSettings.getLiveSlidesUrl());
    }

    @Override
    public void stopPageMonitoring() {
        if (liveSlidesUpdatesTask != null) {
            liveSlidesUpdatesTask.cancel(true);
        }
    }

    @Override
    public boolean onPageClick(@NonNull PdfDocument document,
                               @IntRange(from = 0) int pageIndex,
                               @Nullable MotionEvent event,
                               @Nullable PointF pagePosition,
                               @Nullable Annotation clickedAnnotation) {
        // Outside edit mode a tap toggles the toolbar, and false lets the tap go on to the viewer.
        // In edit mode, true consumes the tap.
        if (!liveSlidesView.isEditViewVisible()) {
            showOrHideToolbar();
            return false;
        }
        return true;
    }

    @Override
    public void editClicked() {
        liveSlidesView.hideToolbar();
        liveSlidesView.showEditView();
    }

    @Override
    public void votingClicked() {
        showVotingScreen();
    }

    @Override
    public void questionAndAnswerClicked() {
        showQnAScreen();
    }

    @Override
    public void onChangeAnnotationCreationMode(@NonNull AnnotationCreationController controller) {
        // not implemented
    }

    @Override
    public void onEnterAnnotationCreationMode(@NonNull AnnotationCreationController controller) {
        // On entering creation mode the toolbar is not hidden here; editClicked already hid it
        // before opening the edit view.
        liveSlidesView.bindAnnotationCreationController(controller);
    }

    @Override
    public void onExitAnnotationCreationMode(@NonNull AnnotationCreationController controller) {
        // Each exit from a mode unbinds its controller and brings the toolbar back, mirroring the
        // bind on entry.
        liveSlidesView.unbindAnnotationCreationController();
        liveSlidesView.showToolbar();
    }

    @Override
    public void onChangeAnnotationEditingMode(@NonNull AnnotationEditingController controller) {
        // not implemented
    }

    @Override
    public void onEnterAnnotationEditingMode(@NonNull AnnotationEditingController controller) {
        liveSlidesView.bindAnnotationEditingController(controller);
        liveSlidesView.hideToolbar();
    }

    @Override
    public void onExitAnnotationEditingMode(@NonNull AnnotationEditingController controller) {
        liveSlidesView.unbindAnnotationEditingController();
        liveSlidesView.showToolbar();
    }

    @Override
    public void onExitTextSelectionMode(@NonNull TextSelectionController controller) {
        liveSlidesView.unbindTextSelectionController();
        liveSlidesView.showToolbar();
    }

    @Override
    public void onEnterTextSelectionMode(@NonNull TextSelectionController controller) {
        liveSlidesView.bindTextSelectionController(controller);
        liveSlidesView.hideToolbar();
    }

    @Override
    public void onLivePageChanged(final int targetPage) {
        // targetPage is stored before any check, so onPageChanged clamps against the new live page
        // even when no jump happens. If the document is missing or the index is not below the page
        // count, the view shows START_PAGE instead. With 10 pages, a target of 10 shows page 0.
        this.targetPage = targetPage;
        if (pdfDocument != null && isPageAvailable()) {
            // These checks are not exclusive. With current 3: target 4 matches only the next
            // check; target 2 matches both the previous and ahead checks, so showPage(2) runs
            // twice. Target 6 matches none, and the reader stays on 3 but may now scroll up to 6.
            showTargetPageIfCurrentIsPrevious();
            showTargetPageIfCurrentIsNext();
            showTargetPageIfCurrentIsAhead();
        } else {
            liveSlidesView.showPage(START_PAGE);
        }
    }

    @Override
    public void onLivePageVotingRequested() {
        // Live voting is refused while the reader is editing, and a toast explains why.
        if (!liveSlidesView.isEditViewVisible()) {
            showVotingScreen();
        } else {
            liveSlidesView.showToastMessage("Cannot start live voting while editing document");
        }
    }

    @VisibleForTesting
    public boolean isPageAvailable() {
        // Compares a zero-based index with a count: with 5 pages, indexes 0 to 4 pass and 5 fails.
        // There is no lower bound check.
        return targetPage < pdfDocument.getPageCount();
    }

    @VisibleForTesting
    public void showTargetPageIfCurrentIsAhead() {
        // Handles any backward jump, including jumps of more than one page, for example from
        // current 7 to target 2.
        if (currentPage > targetPage) {
            liveSlidesView.showPage(targetPage);
        }
    }

    private void setToolbarTitle() {
        liveSlidesView.setToolbarTitle(navDocument.getTitle());
    }

    private void showOrHideVoting() {
        if (navDocument.isLiveVotingEnabled()) {
            liveSlidesView.enableVoting();
        } else {
            liveSlidesView.disableVoting();
        }
    }

    private void showOrHideEdit() {
        if (navDocument.isAnyAnnotationsAllowed()) {
            liveSlidesView.enableEdit();
        } else {
            liveSlidesView.disableEdit();
        }
    }

    private void showOrHideQnA() {
        // QnA is enabled as soon as one valid button is found. An empty button list leaves it
        // disabled.
        boolean validButtonExists = false;
        List<ActionBarButtonData> buttonDataList = navDocument.getActionBarButtons();
        for (ActionBarButtonData buttonData : buttonDataList) {
            if (buttonData.isValid()) {
                validButtonExists = true;
                break;
            }
        }
        if (validButtonExists) {
            liveSlidesView.enableQnA();
        } else {
            liveSlidesView.disableQnA();
        }
    }

    private void showOrHideToolbar() {
        if (liveSlidesView.isToolbarVisible()) {
            liveSlidesView.hideToolbar();
        } else {
            liveSlidesView.showToolbar();
        }
    }

    private void showQnAScreen() {
        List<ActionBarButtonData> buttonDataList = navDocument.getActionBarButtons();
        // Uses the same validity test as showOrHideQnA, so an enabled QnA button always has a
        // valid entry here. Only the first valid button's nav events run.
        for (ActionBarButtonData buttonData : buttonDataList) {
            if (buttonData.isValid()) {
                liveSlidesView.executeNavEvents(buttonData.getNavEventSpecs());
                break;
            }
        }
    }


    private void showVotingScreen() {
        // The VoteCommentNavDoc taken from the voting settings is filled with the live slides
        // settings and the default session id before it reaches the fragment.
        VoteCommentNavDoc voteCommentNavDoc = navDocument.getLiveVotingSettings().getVoteCommentNavDoc();
        voteCommentNavDoc.setLiveSlidesVotingSettings(navDocument.getLiveSlidesSettings());
        voteCommentNavDoc.setInteractiveSessionDocId(navDocument.getLiveVotingSettings().getDefaultSessionId());
        liveSlidesView.showVotingFragment(voteCommentNavDoc);
    }

    @Override
    public void onShowAnnotationsError(String message) {
        liveSlidesView.showToastMessage(message);
    }

    @VisibleForTesting
    public void showTargetPageIfCurrentIsNext() {
        if (targetPage == currentPage + 1) {
            liveSlidesView.showPage(targetPage);
        }
    }

    @VisibleForTesting
    public void showTargetPageIfCurrentIsPrevious() {
        if (targetPage == currentPage - 1) {
            liveSlidesView.showPage(targetPage);
        }
    }

    @Override
    public void onPageChanged(@NonNull PdfDocument document, @IntRange(from = 0) final int currentPageIndex) {
        // Do not let the user scroll past the live page
        if (currentPageIndex > targetPage) {
            liveSlidesView.showPage(targetPage);
            currentPage = targetPage;
        } else {
            currentPage = currentPageIndex;
        }
    }

    @Override
    public boolean onDocumentSave(@NonNull PdfDocument document, @NonNull DocumentSaveOptions documentSaveOptions) {
        // Returns true only when annotations are allowed and the document has changes. The
        // annotations are then gathered asynchronously for storage. Any false return is the save
        // being turned down, with a toast when annotations are not allowed.
        if (navDocument.isAnyAnnotationsAllowed()) {
            if (document.wasModified()) {
                getAllAnnotationsAndStoreThem(document);
                return true;
            } else {
                return false;
            }
        } else {
            liveSlidesView.showToastMessage("Cannot save document, annotations are not allowed!");
            return false;
        }
    }

    @Override
    public void onHighlightAnnotationLoaded(@NonNull HighlightAnnotation annotation) {
        checkNotNull(annotation, "HighlightAnnotation is NULL!");
        try {
            // The highlight is shown and the document saved only when highlights are allowed. A
            // failed save is only logged, not reported to the reader.
            if (navDocument.isHighlightAnnotationsAllowed()) {
                liveSlidesView.notifyAnnotationHasChanged(annotation);
                pdfDocument.saveIfModified();
            } else {
                liveSlidesView.showToastMessage("HighlightAnnotations not allowed!");
            }
        } catch (IOException e) {
            PrireRoLog.w(TAG, "onHighlightAnnotationLoaded - " + e.getMessage());
        }
    }

    @Override
    public void onTextAnnotationLoaded(@NonNull NoteAnnotation annotation) {
        checkNotNull(annotation, "NoteAnnotation is NULL!");
        try {
            // Same flow as the highlight case, gated instead by the text annotation permission.
            if (navDocument.isTextAnnotationsAllowed()) {
                liveSlidesView.notifyAnnotationHasChanged(annotation);
                pdfDocument.saveIfModified();
            } else {
                liveSlidesView.showToastMessage("TextAnnotations not allowed!");
            }
        } catch (IOException e) {
            PrireRoLog.w(TAG, "onTextAnnotationLoaded - " + e.getMessage());
        }
    }

    @Override
    public void onAnnotationLoaderError(Throwable error) {
        // The thrown error is not shown. The toast text is looked up by key, using the document's
        // nav type and its i18n data.
        String errorMessage = trHelper.findNative("annotations_loading_error", navDocument.getNavType().getNavString(), navDocument.getI18n());
        liveSlidesView.showToastMessage(errorMessage);
    }

    @Override
    public void onAnnotationLoaderSuccess(AnnotationsDocument annotationsDocument) {
        // Kept so that later saves can pass it to SaveAnnotationsTask, and so that showAnnotations
        // can pass it to ShowAnnotationsTask.
        this.annotationsDocument = annotationsDocument;
        showAnnotations();
    }

    @Override
    public void onDocumentLoaded(@NonNull PdfDocument document) {
        pdfDocument = document;
        // The show task must exist before loadAnnotations runs, because the loader's success
        // callback goes straight to showAnnotations and uses this task.
        showAnnotationsTask = new ShowAnnotationsTask(this, document);
        loadAnnotations();
    }

    @Override
    public void onDocumentSaved(@NonNull PdfDocument document) {
        unregister();
    }

    @Override
    public void onDocumentSaveCancelled(PdfDocument document) {
        unregister();
    }

    @Override
    public boolean onDocumentClick() {
        // Returning false leaves document taps unconsumed; page taps are handled in onPageClick.
        return false;
    }

    @Override
    public void onDocumentLoadFailed(@NonNull Throwable exception) {
        // not implemented
    }

    @Override
    public void onPageUpdated(@NonNull PdfDocument document, int updatedPageIndex) {
        // not implemented
    }

    @Override
    public void onDocumentZoomed(@NonNull PdfDocument document, @IntRange(from = 0) int pageIndex, float scale) {
        // not implemented
    }

    private void showAnnotations() {
        // Annotations are shown only when at least one annotation kind is allowed; otherwise the
        // reader gets a toast instead.
        if (navDocument.isAnyAnnotationsAllowed()) {
            showAnnotationsTask.execute(annotationsDocument);
        } else {
            liveSlidesView.showToastMessage("Annotations not allowed");
        }
    }

    private void loadAnnotations() {
        loadAnnotationDocumentTask.execute(navDocument);
    }

    private void getAllAnnotationsAndStoreThem(PdfDocument document) {
        // Collects only note and highlight annotations, the two kinds this presenter loads. The
        // list is delivered on the main thread, and a new SaveAnnotationsTask is started there for
        // each save.
        document.getAnnotationProvider()
                .getAllAnnotationsOfType(EnumSet.of(AnnotationType.NOTE, AnnotationType.HIGHLIGHT))
                .cast(Annotation.class)
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Annotation>>() {
                    @Override
                    public void accept(List<Annotation> annotations) {
                        new SaveAnnotationsTask(annotations).execute(annotationsDocument);
                    }
                });
    }

    @VisibleForTesting
    public boolean getRestoreEditView() {
        return restoreEditView;
    }

    /**
     * Lets tests inject a task. A later register call replaces this task and the updates task,
     * because setup builds new ones, and onDocumentLoaded replaces the show task.
     */
    @VisibleForTesting
    public void setLoadAnnotationDocumentTask(LoadAnnotationDocumentTask loadAnnotationDocumentTask) {
        this.loadAnnotationDocumentTask = loadAnnotationDocumentTask;
    }

    @VisibleForTesting
    public void setShowAnnotationsTask(ShowAnnotationsTask showAnnotationsTask) {
        this.showAnnotationsTask = showAnnotationsTask;
    }

    @VisibleForTesting
    public void setLiveSlidesUpdatesTask(LiveSlidesUpdatesTask liveSlidesUpdatesTask) {
        this.liveSlidesUpdatesTask = liveSlidesUpdatesTask;
    }

    @VisibleForTesting
    public void setPspdfKitPreferences(PSPDFKitPreferences pspdfKitPreferences) {
        this.pspdfKitPreferences = pspdfKitPreferences;
    }

    @VisibleForTesting
    public void setRestoreEditView(boolean restoreEditView) {
        this.restoreEditView = restoreEditView;
    }

    @VisibleForTesting
    public void setTargetPage(int targetPage) {
        // Used with setCurrentPage to put the page checks into a known state without running the
        // updates task.
        this.targetPage = targetPage;
    }

    @VisibleForTesting
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    @VisibleForTesting
    public void setTrHelper(TrHelper trHelper) {
        this.trHelper = trHelper;
    }

    @VisibleForTesting
    public void setPdfDocument(PdfDocument pdfDocument) {
        this.pdfDocument = pdfDocument;
    }

    @VisibleForTesting
    public void setPrireRoApplication(PrireRoApplication prireRoApplication) {
        this.prireRoApplication = prireRoApplication;
    }
}
