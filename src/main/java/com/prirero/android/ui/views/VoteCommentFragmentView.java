package com.prirero.android.ui.views;

import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.R;
import com.prirero.android.fragments.CommentFragment;
import com.prirero.android.fragments.VoteCommentNavFragment;
import com.prirero.android.fragments.VoteFragment;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.navdoc.VoteCommentNavDoc;

/**
 * View of {@link VoteCommentNavFragment}: a voting pane and a commenting pane, each holding a
 * child fragment. Normally one pane is shown at a time and the nav's menu switches between them;
 * on dual-pane screens in a fullscreen nav both panes are shown side by side.
 */
public class VoteCommentFragmentView extends NavFragmentView<VoteCommentNavDoc, VoteCommentNavFragment> {

    /**
     * The fixed tags let the child fragment manager find an existing fragment again.
     */
    private static final String VOTE_FRAGMENT_TAG = "vote_fragment";
    private static final String COMMENT_FRAGMENT_TAG = "comment_fragment";

    private final VoteCommentViewHolder voteCommentViewHolder;

    public VoteCommentFragmentView(VoteCommentNavFragment fragment, VoteCommentNavDoc navDoc, View view) {
        super(fragment, navDoc, view);
        voteCommentViewHolder = new VoteCommentViewHolder(view);
        // Nothing is shown until a pane is asked for.
        voteCommentViewHolder.voteContainer.setVisibility(View.GONE);
        voteCommentViewHolder.commentContainer.setVisibility(View.GONE);
        themeViews();
    }

    /**
     * Always puts the new vote fragment in place of any earlier one.
     */
    public void replaceVoteFragment(VoteFragment voteFragment) {
        // commitAllowingStateLoss does not throw after the state is saved. The change may then be
        // missing when the state is restored.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.vote_container, voteFragment, VOTE_FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }

    /**
     * Adds the comment fragment only if the pane has none yet, so a comment being typed is kept.
     */
    public void addCommentFragmentIfNecessary(CommentFragment commentFragment) {
        // The tag lookup also finds a comment fragment that the fragment manager restored.
        if (getChildFragmentManager().findFragmentByTag(COMMENT_FRAGMENT_TAG) != null) {
            return;
        }
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.comment_container, commentFragment, COMMENT_FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }

    public void showVotingPane() {
        voteCommentViewHolder.voteContainer.setVisibility(View.VISIBLE);
        // In single-pane mode, showing one pane hides the other. With both panes allowed, the
        // other pane keeps its visibility.
        if (!showsBothPanes()) {
            voteCommentViewHolder.commentContainer.setVisibility(View.GONE);
        }
    }

    public void showCommentPane() {
        voteCommentViewHolder.commentContainer.setVisibility(View.VISIBLE);
        if (!showsBothPanes()) {
            voteCommentViewHolder.voteContainer.setVisibility(View.GONE);
        }
    }

    public boolean isVoteShown() {
        // Only VISIBLE counts as shown, so INVISIBLE counts as not shown.
        return voteCommentViewHolder.voteContainer.getVisibility() == View.VISIBLE;
    }

    public boolean isCommentShown() {
        return voteCommentViewHolder.commentContainer.getVisibility() == View.VISIBLE;
    }

    private boolean showsBothPanes() {
        // Both panes appear only on a dual-pane screen with a fullscreen nav. With no nav doc, the
        // view falls back to one pane.
        return mApp.isDualPanes() && navDoc != null && navDoc.isFullscreen();
    }

    @Override
    public void setupViews() {
        setupToolBar();
    }

    @Override
    protected void themeViews() {
        super.themeViews();
        themeToolBar();
        Themer.themeBackgroundView("view", getView(), getNavThemeDirectives());
    }

    @Override
    public VoteCommentViewHolder getViewHolder() {
        return voteCommentViewHolder;
    }

    public static class VoteCommentViewHolder extends NavFragmentView.NavFragmentViewHolder {
        final ViewGroup voteContainer;
        final ViewGroup commentContainer;

        public VoteCommentViewHolder(View view) {
            super(view);
            voteContainer = view.findViewById(R.id.vote_container);
            commentContainer = view.findViewById(R.id.comment_container);
        }
    }
}
