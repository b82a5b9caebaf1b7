/*
 * Declares the two sides of the live slides screen. View lists what the screen can be told to show
 * or change, and UserActionsListener lists the user actions and lifecycle calls the screen reports
 * back. View exposes PSPDFKit viewer hooks as paired bind/unbind and register/unregister calls, so
 * every attach has a matching detach.
 */
package com.prirero.android.pdf.liveslides;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.TextSelectionController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;
import com.pspdfkit.ui.special_mode.manager.TextSelectionManager;
import com.prirero.android.models.NavEvent;
import com.prirero.android.models.navdoc.VoteCommentNavDoc;

import java.util.List;

public interface LiveSlidesContract {

    interface View {

        void showPage(int pageNumber);

        void showToastMessage(@NonNull String message);

        /**
         * Each of the three PSPDFKit controller kinds comes with a bind call and an unbind call
         * that takes no argument.
         */
        void bindTextSelectionController(TextSelectionController controller);

        void unbindTextSelectionController();

        void bindAnnotationCreationController(AnnotationCreationController controller);

        void unbindAnnotationCreationController();

        void bindAnnotationEditingController(AnnotationEditingController controller);

        void unbindAnnotationEditingController();

        /**
         * Unlike the unbind calls, every unregister takes the listener itself, so callers pass
         * back the same instance they registered.
         */
        void registerDocumentListener(@NonNull DocumentListener documentListener);

        void unregisterDocumentListener(@NonNull DocumentListener documentListener);

        void showEditView();

        void hideEditView();

        void showToolbar();

        void hideToolbar();

        boolean isToolbarVisible();

        boolean isEditViewVisible();

        void notifyAnnotationHasChanged(@NonNull Annotation annotation);

        void registerAnnotationCreationModeChangeListener(@NonNull AnnotationManager.OnAnnotationCreationModeChangeListener listener);

        void registerAnnotationEditingModeChangeListener(@NonNull AnnotationManager.OnAnnotationEditingModeChangeListener listener);

        void unregisterAnnotationCreationModeChangeListener(@NonNull AnnotationManager.OnAnnotationCreationModeChangeListener listener);

        void unregisterAnnotationEditingModeChangeListener(@NonNull AnnotationManager.OnAnnotationEditingModeChangeListener listener);

        void registerTextSelectionModeChangeListener(@NonNull TextSelectionManager.OnTextSelectionModeChangeListener listener);

        void unregisterTextSelectionModeChangeListener(@NonNull TextSelectionManager.OnTextSelectionModeChangeListener listener);

        void addToolbar();

        void removeToolbar();

        void setToolbarTitle(@NonNull String title);

        void lockScreenInPortraitMode();

        void clearScreenOrientationMode();

        void showVotingFragment(@NonNull VoteCommentNavDoc voteCommentNavDoc);

        /**
         * Six feature switches, each an enable and disable pair: grid, voting, Q&A, search,
         * sharing and edit.
         */
        void enableGrid();

        void disableGrid();

        void enableVoting();

        void disableVoting();

        void enableQnA();

        void disableQnA();

        void enableSearch();

        void disableSearch();

        void enableSharing();

        void disableSharing();

        void enableEdit();

        void disableEdit();

        /**
         * Takes the whole list of navigation events at once and leaves their order and handling to
         * the view.
         */
        void executeNavEvents(@NonNull List<NavEvent> navEvents);
    }

    /**
     * Calls the screen forwards: the lifecycle pairs register/unregister and
     * startPageMonitoring/stopPageMonitoring, the edit, voting and Q&A clicks, back, and
     * saveConfiguration.
     */
    interface UserActionsListener {

        void register();

        void unregister();

        void editClicked();

        void votingClicked();

        void questionAndAnswerClicked();

        void saveConfiguration();

        /**
         * The only action with a result: the view receives a boolean for each back press.
         */
        boolean backClicked();
        
        void startPageMonitoring();

        void stopPageMonitoring();
    }
}
