/*
 * Declares what a PDF viewing screen offers to its controller and which user actions the
 * controller handles. View covers showing and hiding the toolbar, thumbnail bar, grid, search and
 * creation views, and turning features such as sharing, editing, voting and Q&A on or off. It also
 * has hooks to register PSPDFKit document, annotation and text selection listeners and to bind
 * their controllers. UserActionsListener receives register and unregister, saving and restoring
 * configuration, and clicks on back, grid, edit, search and share.
 */
package com.prirero.android.pdf.showpdf;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.TextSelectionController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;
import com.pspdfkit.ui.special_mode.manager.TextSelectionManager;

public interface ShowPdfContract {

    interface View {
        void setToolbarTitle(@NonNull String title);

        void showToolbar();

        void hideToolbar();

        void removeToolbar();

        void addToolbar();

        boolean isToolbarVisible();

        /**
         * Each listener registered here has a matching unregister method that takes the same
         * listener type, so a caller can remove the same object it added.
         */
        void registerDocumentListener(@NonNull DocumentListener documentListener);

        void unregisterDocumentListener(@NonNull DocumentListener documentListener);

        void showThumbnailBar();

        void hideThumbnailBar();

        boolean isThumbnailBarVisible();

        void enableTextHighlight();

        void disableTextHighlight();

        void disableSharing();

        void enableSharing();

        /**
         * The share view receives the read percentage as an already formatted String, not as a
         * number.
         */
        void showShareView(@NonNull String percentageOfRead);

        void showToastMessage(@NonNull String message);

        /**
         * Each bind method for a PSPDFKit controller has an unbind counterpart that takes no
         * argument.
         */
        void bindAnnotationEditingController(AnnotationEditingController annotationEditingController);

        void unbindAnnotationEditingController();

        void registerAnnotationEditingModeChangeListener(@NonNull AnnotationManager.OnAnnotationEditingModeChangeListener listener);

        void unregisterAnnotationEditingModeChangeListener(@NonNull AnnotationManager.OnAnnotationEditingModeChangeListener listener);

        void enableEdit();

        void disableEdit();

        void enableQnA();

        void disableQnA();

        void showSearchView();

        void hideSearchView();

        boolean isSearchViewVisible();

        void enableSearch();

        void disableSearch();

        /**
         * The PdfDocument is handed separately to the search view, the thumbnail bar and the
         * thumbnail grid through setModularSearchViewDocument, setThumbnailBarDocument and
         * setThumbnailGridDocument.
         */
        void setModularSearchViewDocument(PdfDocument pdfDocument);

        void lockScreenInPortraitMode();

        void clearScreenOrientationMode();

        void bindAnnotationCreationController(AnnotationCreationController annotationCreationController);

        void unbindAnnotationCreationController();

        void registerAnnotationCreationModeChangeListener(@NonNull AnnotationManager.OnAnnotationCreationModeChangeListener listener);

        void unregisterAnnotationCreationModeChangeListener(@NonNull AnnotationManager.OnAnnotationCreationModeChangeListener listener);

        boolean isCreationViewVisible();

        void showCreationView();

        void hideCreationView();

        void bindTextSelectionController(TextSelectionController textSelectionController);

        void registerTextSelectionModeChangeListener(@NonNull TextSelectionManager.OnTextSelectionModeChangeListener listener);

        void unbindTextSelectionController();

        void unregisterTextSelectionModeChangeListener(@NonNull TextSelectionManager.OnTextSelectionModeChangeListener listener);

        void notifyAnnotationHasChanged(@NonNull Annotation annotation);

        boolean isGridViewVisible();

        void enableGrid();

        void disableGrid();

        void setThumbnailBarDocument(PdfDocument pdfDocument);

        void setThumbnailGridDocument(PdfDocument pdfDocument);

        void showGridView();

        void hideGridView();

        void enableVoting();

        void disableVoting();
    }

    interface UserActionsListener {
        /**
         * register and unregister form a pair, as do saveConfiguration and restoreConfiguration,
         * and all four take no arguments.
         */
        void register();

        void unregister();

        void saveConfiguration();

        void restoreConfiguration();

        /**
         * backClicked is the only action here that returns a value to its caller: a boolean.
         */
        boolean backClicked();

        void gridClicked();

        void editClicked();

        void searchClicked();

        void shareClicked();
    }

}
