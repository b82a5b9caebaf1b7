/*
 * A fragment that shows the voting buttons of an interactive session and posts the chosen vote in
 * a background task. The session and parent nav doc must be set before onCreate and onCreateView,
 * because onCreate reads the confirm type from the session's vote info and onCreateView hands both
 * to the view. Button clicks go through a handler that keeps only the last click made within 100
 * ms. While the vote posts, the confirm type chooses between snackbar messages and a progress bar.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.common.base.Preconditions;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoNode;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.models.InteractiveSession;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.navdoc.VoteCommentNavDoc;
import com.prirero.android.ui.views.VoteFragmentView;
import com.prirero.android.utils.PrireRoLog;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * Shows the voting buttons of an interactive session and posts the chosen vote.
 * The "confirm" value of the session's vote info decides whether progress is shown
 * as a snackbar ("info") or as a progress bar ("server").
 */
public class VoteFragment extends CoreFragment {

    public static final String NO_INTERNET_CONNECTION_ERROR = "Missing Internet connection";
    public static final String POSTING_FAILED_ERROR = "Posting failed";
    public static final String INFO_CONFIRM_TYPE = "info";
    public static final String SERVER_CONFIRM_TYPE = "server";

    protected static final String TAG = VoteFragment.class.getSimpleName();
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();

    protected VoteCommentNavDoc parentNavDoc;

    private VoteFragmentView view;

    private InteractiveSession interactiveSession;

    protected String confirmType;

    /**
     * Runs the vote on the handler's thread after the debounce delay; the boxed Integer set in
     * handleVoteButtonClick is unboxed here.
     */
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            int vote = (int)msg.obj;

            castVote(vote);
        }
    };

    public class VoteButtonClickCallBack {

        /**
         * Cancelling any pending "what 0" message before queueing a new one means that rapid
         * clicks within 100 ms cast only the last vote.
         */
        public void handleVoteButtonClick(int msgId) {
            handler.removeMessages(0);
            Message msg = handler.obtainMessage(0, msgId);
            handler.sendMessageDelayed(msg, 100);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, boolean restored) {

        // The restored flag is always passed as false here, whatever the caller supplied.
        super.onCreate(savedInstanceState, false);

        setOwnToolbar(false);

        // confirmType stays null when the session or its vote info is missing.
        if (interactiveSession != null && interactiveSession.getVoteInfo() != null) {
            confirmType = (String) interactiveSession.getVoteInfo().get("confirm");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflateFragmentView(inflater, container, R.layout.fragment_voting);

        view = new VoteFragmentView(this, interactiveSession, rootView);
        view.setButtonCallBack(new VoteButtonClickCallBack());
        view.setParentNavDoc(parentNavDoc);

        view.setupViews();
        view.themeViews();

        return view.getView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // view is null if onCreateView never ran; hiding the dialog here keeps it from outliving
        // the fragment.
        if (view != null) {
            view.hideLoadingDialog();
        }
    }

    @Override
    public void setTitle() {

    }

    protected void castVote(final int vote) {

        new SimpleTask() {
            @Override
            protected void doInBackground() throws Exception {
                PrireRoEvent event = mApp.getActiveEvent();

                // A LinkedHashMap keeps the pid, session id and cast value in insertion order in
                // the posted data.
                Map<String, Object> dispatchData = new LinkedHashMap<>();
                dispatchData.put("pid", event.getPersonId());
                dispatchData.put("interactivesessionid", interactiveSession.getId());
                dispatchData.put("castvalue", vote);

                Response response = PrireRoNode.postVote(event, dispatchData);

                // A non-successful HTTP response is turned into an exception, so the failure is
                // not reported as success.
                if (!response.isSuccessful()) {
                    PrireRoLog.e(TAG, "Posting failed, request result was unsuccessful: " + response.message());
                    throw new Exception(POSTING_FAILED_ERROR);
                }
            }

            @Override
            protected void onPreExecute() {
                // In "info" mode the posting snackbar uses duration code -2 and the result
                // snackbars use -1; "server" mode shows only the progress bar.
                if (confirmType.equalsIgnoreCase(INFO_CONFIRM_TYPE)) {
                    view.displaySnackbar(view.translate("posting_vote"), -2);

                } else if (confirmType.equalsIgnoreCase(SERVER_CONFIRM_TYPE)) {
                    view.showProgressBar();
                }
            }

            @Override
            protected void onSuccess() {
                // The progress bar is hidden in every mode, though only "server" mode showed it.
                view.hideProgressBar();

                if (confirmType.equalsIgnoreCase(INFO_CONFIRM_TYPE)) {
                    view.displaySnackbar(view.translate("vote_posted"), -1);
                }
            }

            @Override
            protected void onError(Throwable e) {
                onVotingError(e);
            }
        }.execute();

    }

    @VisibleForTesting
    public void onVotingError(@NonNull Throwable e) {

        Preconditions.checkNotNull(e, "Throwable is NULL!");
        view.hideProgressBar();

        // Being offline takes priority over the confirm type; online failures in "server" mode
        // show no message beyond hiding the progress bar.
        if (!NetworkHelper.isOnline()) {
            view.displaySnackbar(NO_INTERNET_CONNECTION_ERROR, -1);

        } else if (confirmType.equalsIgnoreCase(INFO_CONFIRM_TYPE)) {
            view.displaySnackbar(POSTING_FAILED_ERROR, -1);
        }
    }

    @VisibleForTesting
    public void setConfirmType(String confirmType) {
        this.confirmType = confirmType;
    }

    public void setInteractiveSession(InteractiveSession interactiveSession) {
        this.interactiveSession = interactiveSession;
    }

    public void setParentNavDoc(VoteCommentNavDoc navDoc) {
        this.parentNavDoc = navDoc;
    }

    @VisibleForTesting
    public void setNavView(VoteFragmentView view) {
        this.view = view;
    }
}
