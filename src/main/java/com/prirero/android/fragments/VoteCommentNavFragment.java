/*
 * Shows a voting pane, a commenting pane, or both for an interactive session described by the
 * fragment's VoteCommentNavDoc. onCreateView wraps the layout in a VoteCommentFragmentView and
 * starts NavDocumentLoader. The loader takes the session from the nav doc's voting data or reads
 * it from the event database using a rendered doc id. Once the activity is visible, loadFragments
 * creates new VoteFragment and CommentFragment children. When live slides voting is enabled, a
 * polling task then reloads the panes whenever the live vote question changes, and pops the back
 * stack when voting mode ends. setNavMenu uses the stored session to offer a switch between the
 * vote and comment panes.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.exceptions.DatabaseOperationException;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.dto.LiveSlidesInfo;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.DataSource;
import com.prirero.android.models.InteractiveSession;
import com.prirero.android.models.navdoc.VoteCommentNavDoc;
import com.prirero.android.models.navdocsections.LiveSlidesSettings;
import com.prirero.android.tasks.LiveSlidesVotingUpdatesTask;
import com.prirero.android.ui.views.VoteCommentFragmentView;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

public class VoteCommentNavFragment extends NavFragment<VoteCommentNavDoc, VoteCommentFragmentView> {
    protected static final String TAG = VoteCommentNavFragment.class.getSimpleName();
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();

    protected VoteCommentFragmentView voteCommentFragmentView;

    /**
     * Each loadFragments call replaces these with new instances when the session has votes or
     * comments.
     */
    protected VoteFragment voteFragment;
    CommentFragment commentFragment;
    /**
     * Stored only when the session has both votes and comments and the comment pane is not forced;
     * setNavMenu needs it to offer the switch.
     */
    protected InteractiveSession interactiveSession;
    /**
     * Kept so that onDestroy can cancel polling; it stays null unless live slides voting is
     * enabled.
     */
    private LiveSlidesVotingUpdatesTask liveSlidesVotingUpdatesTask;

    /**
     * Called only after the first successful load, so live updates start from an already loaded
     * default session.
     */
    private void startLiveVoting() {
        final LiveSlidesSettings liveSlidesVotingSettings = getNavDoc().getLiveSlidesVotingSettings();

        // The refresh interval comes from the nav doc's live slides settings; the URL to poll is
        // passed to execute below.
        liveSlidesVotingUpdatesTask = new LiveSlidesVotingUpdatesTask(liveSlidesVotingSettings.getRefreshInterval()) {

            // Belongs to this task instance; null means no live question has been loaded yet, or
            // the last one was dropped when voting mode ended.
            private String lastVoteQuestionId;

            @Override
            public void onNewInfo(final LiveSlidesInfo liveSlidesInfo) {
                // Each update is deferred until the activity is visible, and it uses the fragment
                // manager supplied by that callback.
                AppHelper.INSTANCE.onActivityVisible(new AppHelper.OnAppVisibleCallBack() {
                    @Override
                    public void onAppVisible(FragmentManager fragmentManager) {
                        // An update can arrive after the fragment is detached; it is dropped then.
                        if (getActivity() == null) return;

                        PrireRoLog.v("LIVE_VOTE", "get " + liveSlidesInfo);

                        // Leaving voting mode after a question was loaded pops one back-stack
                        // entry and forgets the question. For example, q1 loaded, then a
                        // non-voting poll pops and resets; a later q1 is treated as new and loaded
                        // again.
                        if (liveSlidesInfo.getMode() != LiveSlidesInfo.LiveMode.Voting &&
                                lastVoteQuestionId != null) {
                            fragmentManager.popBackStack();
                            lastVoteQuestionId = null;
                        }

                        LiveSlidesInfo.LiveVoteInfo votingInfo = liveSlidesInfo.getVotingInfo();

                        // Without voting info nothing more happens, but the mode check above has
                        // already run.
                        if (votingInfo == null) return;
                        String voteQuestionId = votingInfo.getVoteQuestionId();
                        PrireRoLog.v("LIVE_VOTE", voteQuestionId);
                        // Repeated polls for the same question are ignored; Objects.equal treats
                        // two nulls as equal, so a null id with no previous question also returns
                        // here.
                        if (Objects.equal(voteQuestionId, lastVoteQuestionId)) return;
                        PrireRoLog.e("LIVE_VOTE", voteQuestionId + " != " + lastVoteQuestionId);

                        lastVoteQuestionId = voteQuestionId;

                        // The vote nav doc from the live info is loaded like the default session,
                        // rebuilding the panes for the new question.
                        loadFragments(votingInfo.getVoteNavDoc());
                    }
                });
            }
        };

        liveSlidesVotingUpdatesTask.execute(liveSlidesVotingSettings.getLiveSlidesUrl());
    }

    /**
     * Prefers the data source doc id; when it is null or empty, it falls back to the nav doc's
     * interactive-session doc id. The chosen id is then rendered through Mustache with a fresh
     * RenderValues.
     */
    protected String getChildDocId() {
        String childDocId = null;
        DataSource dataSource = getParentNavDoc().getDataSource();

        if (dataSource != null) {
            childDocId = dataSource.getDocId();
        }

        return MustacheHelper.execute(Strings.isNullOrEmpty(childDocId) ? getParentNavDoc().getInteractiveSessionDocId() : childDocId, new RenderValues());
    }

    public VoteCommentNavDoc getParentNavDoc() {
        return super.getNavDoc();
    }

    protected void loadFragments(InteractiveSession interactiveSession) {
        // A null session leaves the current panes untouched; this happens when live voting
        // tolerated a missing default doc.
        if (interactiveSession == null) {
            return;
        }

        // With votes, the voting pane is shown first; a comment pane added below only takes over
        // when there are no votes or when dual-pane fullscreen applies.
        if (interactiveSession.hasVotes()) {
            voteFragment = new VoteFragment();
            voteFragment.setInteractiveSession(interactiveSession);
            voteFragment.setParentNavDoc(getParentNavDoc());

            voteCommentFragmentView.replaceVoteFragment(voteFragment);
            voteCommentFragmentView.showVotingPane();
        }

        if (interactiveSession.hasComments()) {
            commentFragment = new CommentFragment();
            commentFragment.setInteractiveSession(interactiveSession);
            commentFragment.setParentNavDoc(getParentNavDoc());
            voteCommentFragmentView.addCommentFragmentIfNecessary(commentFragment);

            // comment only
            if (!interactiveSession.hasVotes() ||
                    (mApp.isDualPanes() && getParentNavDoc().isFullscreen())) {
                // In dual-pane fullscreen the comment pane is shown even when votes exist, and no
                // switch menu is requested.
                voteCommentFragmentView.showCommentPane();
            } else {
                // both vote and comment
                this.interactiveSession = interactiveSession;
                // ask for menu option (switch to comment/vote)
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragView = inflateFragmentView(inflater, container, R.layout.fragment_votecomment_nav);
        voteCommentFragmentView = new VoteCommentFragmentView(this, getParentNavDoc(), fragView);
        // Each new view starts a fresh load; the panes are filled later, from the loader's
        // onSuccess.
        new NavDocumentLoader().execute();
        return voteCommentFragmentView.getView();
    }

    @Override
    protected void onReloadTriggered() {

    }

    @Override
    public void onDestroy() {
        // Polling is cancelled with interruption and the reference is dropped before the base
        // class tears the fragment down.
        if (liveSlidesVotingUpdatesTask != null) {
            liveSlidesVotingUpdatesTask.cancel(true);
            liveSlidesVotingUpdatesTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void setNavMenu() {

        // the switch is only offered while exactly one pane is shown
        if (voteCommentFragmentView.isVoteShown() == voteCommentFragmentView.isCommentShown()) {
            return;
        }

        // The switch also needs a stored session that has both votes and comments.
        if (interactiveSession == null || !interactiveSession.hasVotes() || !interactiveSession.hasComments()) {
            return;
        }

        // inflate menu
        Menu menu = inflateMenu(R.menu.vote_comment_menu);

        // add label to switch vote/comment
        final MenuItem menuItem = menu.findItem(R.id.menu_switch_vote_comment);

        // Both titles are translated once; the click listener swaps between them. Example: with
        // the vote pane shown the item reads "switch_to_commenting", and a click shows the comment
        // pane and changes the label to "switch_to_voting".
        final String switchToCommentingTitle = voteCommentFragmentView.translate("switch_to_commenting");
        final String switchToVotingTitle = voteCommentFragmentView.translate("switch_to_voting");
        menuItem.setTitle((voteCommentFragmentView.isVoteShown() ? switchToCommentingTitle : switchToVotingTitle));

        // assign listener
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String newTitle;

                if (voteCommentFragmentView.isVoteShown()) {
                    voteCommentFragmentView.showCommentPane();
                    newTitle = switchToVotingTitle;
                } else {
                    voteCommentFragmentView.showVotingPane();
                    newTitle = switchToCommentingTitle;
                }
                menuItem.setTitle(newTitle);

                // Returning true marks the click as handled.
                return true;
            }
        });

        // Icons are themed after the menu has been inflated and configured.
        Themer.themeMenuIcons(menu);
    }

    /**
     * Loads navdoc document, then display them.
     */
    protected class NavDocumentLoader extends SimpleTask {
        /**
         * Holds the loaded session for onSuccess; it can stay null when live voting tolerated a
         * missing database document.
         */
        protected InteractiveSession childNavDoc;

        public NavDocumentLoader() {
        }

        @Override
        protected void doInBackground() throws Exception {
            // The database is fetched before the branch, even when inline voting data makes the
            // lookup unnecessary.
            PrireRoDatabase eventDatabase = mApp.getActiveEvent().getEventDatabase();

            // fetch data source
            if (getNavDoc().getVotingData() != null) {
                // Inline voting data in the nav doc takes precedence over the database lookup.
                childNavDoc = getNavDoc().getVotingData();
            } else {
                try {
                    childNavDoc = eventDatabase.get(InteractiveSession.class, getChildDocId());
                } catch (DatabaseOperationException e) {
                    // on live voting a missing doc is tolerated, the live updates load the content
                    if (getNavDoc().isLiveSlidesVotingEnabled()) {
                        PrireRoLog.w(VoteCommentNavFragment.TAG, "Default vote/comment child doc missing", e);
                    } else {
                        throw e;
                    }
                }
            }
        }

        @Override
        protected void onError(Throwable e) {
            super.onError(e);

            // Shows a numbered error dialog with the fetch-failed translation key, then leaves
            // this screen by popping the back stack immediately.
            ErrorUiNotifier.showDialog(1320,
                    "votecomment_nav.fetch_vote_failed");

            // back target nav
            getFragmentManager().popBackStackImmediate();
        }

        @Override
        protected void onSuccess() {
            // Filling the panes is deferred until the activity is visible, and skipped if the
            // fragment was detached in the meantime.
            AppHelper.INSTANCE.onActivityVisible(manager -> {
                if (getActivity() == null) return;
                loadFragments(childNavDoc);
                // Live voting starts only after the default session has been loaded.
                if (getNavDoc().isLiveSlidesVotingEnabled()) {
                    startLiveVoting();
                }
            });
        }
    }
}
