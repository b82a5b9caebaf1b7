/*
 * Forwards live-slide updates from the superclass to a listener, reporting a page change only when
 * the page index differs from the last one seen and a voting request only when the vote question
 * changes. Cancellation is checked first on each update, so a cancelled task reports nothing. The
 * remembered page is also replayed to the listener in onPreExecute, before any update arrives.
 */
package com.prirero.android.pdf.task;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Objects;
import com.prirero.android.dto.LiveSlidesInfo;
import com.prirero.android.models.navdoc.DocumentNavDoc;
import com.prirero.android.tasks.LiveSlidesVotingUpdatesTask;

public class LiveSlidesUpdatesTask extends LiveSlidesVotingUpdatesTask {
    private String lastVoteQuestionId;
    /**
     * Starts at 0, so onPreExecute first reports page 0, and a first update that also says page 0
     * triggers no further call.
     */
    private int lastPageToDisplay = 0;

    private LiveSlidesListener liveSlidesListener;
    private DocumentNavDoc navDocument;

    public LiveSlidesUpdatesTask(int orgId, LiveSlidesListener liveSlidesListener, DocumentNavDoc navDocument) {
        super(orgId);
        this.liveSlidesListener = liveSlidesListener;
        this.navDocument = navDocument;
    }

    @VisibleForTesting
    public String getLastVoteQuestionId() {
        return lastVoteQuestionId;
    }

    @Override
    public void onNewInfo(LiveSlidesInfo info) {
        if (isCancelled()) {
            super.cancel(true);
            return;
        } else {
            Integer newPageToDisplay = info.getPageToDisplay();
            // The null check must come first because comparing the Integer with the int unboxes it
            // and would throw on null.
            if (newPageToDisplay != null && newPageToDisplay != lastPageToDisplay) {
                lastPageToDisplay = newPageToDisplay;
                liveSlidesListener.onLivePageChanged(newPageToDisplay);
            }
        }

        // Answering to new requests for voting event
        switch (info.getMode()) {
            case SLIDES:
                // Clearing the id here means that going back to slides and then voting on the same
                // question again requests the vote once more.
                lastVoteQuestionId = null;
                break;

            case Voting:
                String voteQuestionId = info.getVotingInfo().getVoteQuestionId();
                // Objects.equal accepts nulls. When live voting is disabled the id is not
                // recorded, so the same question still triggers a request once voting is enabled.
                if(navDocument.isLiveVotingEnabled() && !Objects.equal(voteQuestionId, lastVoteQuestionId)){
                    lastVoteQuestionId = voteQuestionId;
                    liveSlidesListener.onLivePageVotingRequested();
                }
                break;
        }
    }

    @Override
    protected void onPreExecute() {
        // On initial start, update view with last known value
        liveSlidesListener.onLivePageChanged(lastPageToDisplay);
    }

    public interface LiveSlidesListener {
        void onLivePageChanged(int pageIndex);

        void onLivePageVotingRequested();
    }
}
