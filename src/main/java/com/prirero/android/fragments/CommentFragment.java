/*
 * Lets a user post a comment to an interactive session, optionally aimed at a chosen replier. The
 * host must set the session, and the parent nav document, before the lifecycle runs. onCreate
 * reads the session's comments feature for the confirm type, fp_type, post method and a repliers
 * nav document. onCreateView builds the view, wires the send button to askQuestion and, when a
 * repliers document was parsed, loads replier rows into an adapter for the picker. askQuestion
 * builds the message in a background task and either posts it through an API call or writes it to
 * the event's local database and flushes upstream replication, then updates the progress bar,
 * snackbar and inputs by confirm type.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.adapters.listviews.ModelAdapter;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoNode;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.models.InteractiveSession;
import com.prirero.android.models.ReplStreamType;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.navdoc.RowNavDoc;
import com.prirero.android.models.navdoc.VoteCommentNavDoc;
import com.prirero.android.tasks.precalculaterows.BaseRowsDataCalculator;
import com.prirero.android.ui.views.CommentFragmentView;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommentFragment extends CoreFragment {

    public static final String REPLIER_NAV_NAME = "votecommentreplier_row";
    /**
     * Application instance captured once when the class loads; used to reach the active event and
     * its activated person.
     */
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected static final String TAG = CommentFragment.class.getSimpleName();

    /**
     * Null until onCreateView builds it, and stays null when no session was set; showKeyboard and
     * setupRepliers check for null before using it.
     */
    private CommentFragmentView view;

    protected ModelAdapter mRepliersAdapter;
    protected RowNavDoc mRepliersNavDoc;
    protected String mConfirmType;
    protected String mPostMethod;
    protected VoteCommentNavDoc mParentNavDoc;
    private InteractiveSession interactiveSession;
    protected String mFpType;

    private void hideKeyboard() {
        DeviceHelper.forceHideKeyboard(getActivity());
    }

    private void showKeyboard() {
        // Covers onResume after onCreateView returned without building the view.
        if (null == view) return;
        DeviceHelper.showKeyboard(getActivity(), view.getHolder().questionEdit);
    }

    protected void askQuestion() {
        // Returns without sending when the view reports no question.
        if (!view.hasQuestion()) return;

        new SimpleTask() {
            private Map<String, Object> getMessageBody() {
                Map<String, Object> bodyMap = new LinkedHashMap<>();

                bodyMap.put("fp_owner", mApp.getActiveEvent().getActivatedPerson().getId());
                bodyMap.put("interactivesessionid", interactiveSession.getId());
                bodyMap.put("is_anonymous", view.getAnonymousStatus());
                bodyMap.put("comment", view.getQuestion());
                // Unix seconds narrowed to int; the cast wraps once the seconds exceed
                // Integer.MAX_VALUE.
                bodyMap.put("timestamp_created", (int) (System.currentTimeMillis() / 1000));

                // The replier sub-map, with label and pid, is added only when the user picked a
                // replier.
                if (view.isReplierChosen()) {
                    Map<String, Object> replierMap = new LinkedHashMap<>();
                    replierMap.put("label", view.getReplierLabel());
                    replierMap.put("pid", view.getReplierPid());
                    bodyMap.put("replier", replierMap);
                }

                return bodyMap;
            }

            @Override
            protected void doInBackground() throws Exception {

                // build request body
                Map<String, Object> bodyMap = getMessageBody();
                final PrireRoEvent event = mApp.getActiveEvent();

                // Any method other than exactly "api", including null when the feature has no
                // method, takes the local database path.
                if ("api".equals(mPostMethod)) {

                    // send by API
                    if (!PrireRoNode.askQuestion(event, bodyMap).isSuccessful()) {

                        throw new Exception("Failed to execute tag cloud entry.");
                    }
                } else {

                    // send by repl
                    bodyMap.put("fp_type", mFpType);
                    // These three fields go only into the locally stored document, not into the
                    // API body.
                    bodyMap.put("fp_repl", "unsafe");
                    bodyMap.put("status", "sandbox");

                    PrireRoDatabase database = event.getEventDatabase();
                    // A local write failure is logged and shown as a dialog but not rethrown, so
                    // the upstream flush below still runs.
                    try {
                        database.create(bodyMap);
                    } catch (Exception e) {
                        PrireRoLog.e(TAG, "Unable to save comment to local db", e);
                        ErrorUiNotifier.showDialog(1460, "general.operation_failed");
                    }
                    // Asks for an upstream replication flush once the write has been attempted.
                    getServiceManager().flushReplication(ReplStreamType.UPSTREAM);
                }
            }

            @Override
            protected void onError(Throwable throwable) {
                PrireRoLog.e(TAG, "Unable to send comment", throwable);
                view.hideProgressBar();
            }

            @Override
            protected void onPreExecute() {
                // The progress bar shows only for the "server" or "info" confirm types, compared
                // ignoring case here but case-sensitively in onSuccess.
                if ("server".equalsIgnoreCase(mConfirmType) || "info".equalsIgnoreCase(mConfirmType)) {
                    view.showProgressBar();
                }
            }

            @Override
            protected void onSuccess() {
                // Hidden whatever the confirm type; the snackbar appears only for the exact value
                // "info".
                view.hideProgressBar();
                if ("info".equals(mConfirmType)) {
                    view.displaySnackbar("comment_posted", 0);
                }

                // Comment text and replier choice are cleared only after success, so a failed send
                // leaves them in place for another try.
                view.clearComment();
                view.clearReplier();
            }
        }.execute();
    }

    public void setupRepliers(List<Map<String, Object>> repliersData) {
        // Empty replier data leaves the adapter and picker untouched.
        if (repliersData.isEmpty())
            return;

        BaseRowsDataCalculator rowsDataCalculator = new BaseRowsDataCalculator(mRepliersNavDoc, repliersData);
        // The calculator turns the raw maps into row models; they are delivered on the main
        // thread, where the adapter contents are replaced in one step and the picker is wired if
        // the view exists by then.
        rowsDataCalculator.getRowInfos()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        rowInfoModels -> {
                            mRepliersAdapter.clear();
                            mRepliersAdapter.addAll(rowInfoModels);
                            mRepliersAdapter.notifyDataSetChanged();

                            if (view != null)
                                view.setupReplierPicker(mRepliersAdapter);
                        }
                );
    }

    @Override
    public void onCreate(Bundle savedInstanceState, boolean useSnackbar) {
        // Passes false for the snackbar flag whatever value the caller gave.
        super.onCreate(savedInstanceState, false);

        setOwnToolbar(false);

        // Settings are read only when a session with a comments feature was set before this call;
        // otherwise the confirm type, post method and fp type stay null and no repliers document
        // exists.
        if (interactiveSession != null && interactiveSession.getComments() != null) {
            Map<String, Object> commentsFeature = interactiveSession.getComments();
            mConfirmType = (String) commentsFeature.get("confirm");
            // nullToEmpty turns a missing fp_type into an empty string so the check below can
            // default it to qna_comment.
            mFpType = Strings.nullToEmpty((String) commentsFeature.get("fp_type"));

            if (mFpType.equals(""))
                mFpType = "qna_comment";

            mPostMethod = (String) commentsFeature.get("method");

            try {
                // A conversion failure is only logged; mRepliersNavDoc then stays null and
                // onCreateView skips all replier setup.
                mRepliersNavDoc = ObjectMapperFactory.getObjectMapper().<RowNavDoc>convertValue(
                        (Map) commentsFeature.get("repliers"), RowNavDoc.class);
            } catch (Exception e) {
                PrireRoLog.w(TAG, "Unable to parse repliers feature information");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        view = inflateFragmentView(inflater, container, R.layout.fragment_comment);

        // Without a session no view object is built and null is returned, even though the layout
        // was already inflated.
        if (interactiveSession == null) {
            return null;
        }

        this.view = new CommentFragmentView(this, interactiveSession, view);
        this.view.setParentNavDoc(mParentNavDoc);
        this.view.themeViews();

        this.view.setSendQuestionClickListener(v -> askQuestion());

        this.view.setupViews();

        // The adapter is created before the load starts because setupRepliers fills it when the
        // rows arrive.
        if (mRepliersNavDoc != null) {
            this.view.showReplier();
            this.view.setReplierRenderingTemplate(mRepliersNavDoc);
            mRepliersAdapter = new ModelAdapter(getActivity(), mRepliersNavDoc);

            mRepliersNavDoc.getSourceLoader().loadSource(new CommentSourceConsumer(this));
        }

        return this.view.getView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings up the keyboard on the question field each time the fragment resumes.
        showKeyboard();
    }

    protected void onReloadTriggered() {
        // Rebuilds the views from the current session; assumes onCreateView built the view.
        this.view.setupViews();
    }

    public void setInteractiveSession(InteractiveSession interactiveSession) {
        // Must be called before onCreate, since onCreate and onCreateView both depend on the
        // session.
        this.interactiveSession = interactiveSession;
    }

    public void setParentNavDoc(VoteCommentNavDoc parentNavDoc) {
        // Must be called before onCreateView, where the parent document is passed to the view.
        mParentNavDoc = parentNavDoc;
    }

    @Override
    public void setTitle() {
        //noop
    }
}
