/*
 * Builds and manages the voting buttons for one interactive session. setupViews reads the
 * session's option list through getVotingOptions and makes one button per option; each click
 * passes that option's server value to the callback set by the fragment. themeViews styles only
 * the buttons already in the container, so it must run again after setupViews to style new
 * buttons. showProgressBar and hideProgressBar lock or unlock those buttons around a post and
 * manage one loading dialog. Text and theme lookups both depend on the parent nav doc given
 * through setParentNavDoc.
 */
package com.prirero.android.ui.views;

import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.fragments.VoteFragment;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.InteractiveSession;
import com.prirero.android.models.navdoc.VoteCommentNavDoc;
import com.prirero.android.models.voting.VotingOption;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * View of {@link VoteFragment}: one button per voting option of the interactive session (its
 * "voting" → "options"), which casts that option's value. While a vote is posted to the server
 * a loading dialog is shown. Texts come from the parent nav doc's translations.
 */
public class VoteFragmentView extends CoreFragmentView {

    protected static final String TAG = "VoteFragmentView";

    private final InteractiveSession interactiveSession;
    private final VoteViewHolder holder;
    /**
     * Read when a button is clicked, not when it is built, so it may be set after setupViews;
     * while it is null, clicks do nothing.
     */
    private VoteFragment.VoteButtonClickCallBack buttonCallBack;
    private VoteCommentNavDoc parentNavDoc;
    /**
     * Non-null only from showProgressBar until hideLoadingDialog, which stops a second dialog from
     * being stacked on the first.
     */
    private ProgressDialog loadingDialog;

    public VoteFragmentView(VoteFragment fragment, InteractiveSession interactiveSession, View view) {
        super(fragment, view);
        this.interactiveSession = interactiveSession;
        this.holder = new VoteViewHolder(view);
    }

    public void setButtonCallBack(VoteFragment.VoteButtonClickCallBack buttonCallBack) {
        this.buttonCallBack = buttonCallBack;
    }

    public void setParentNavDoc(VoteCommentNavDoc parentNavDoc) {
        this.parentNavDoc = parentNavDoc;
    }

    @Override
    public void setupViews() {
        holder.title.setText(translate("vote_title"));
        // Clears the old buttons so that running setupViews again does not add a duplicate row of
        // options.
        holder.optionsContainer.removeAllViews();

        final LayoutInflater inflater = LayoutInflater.from(holder.optionsContainer.getContext());
        for (final VotingOption option : getVotingOptions()) {
            final Button button = (Button) inflater.inflate(R.layout.vote_option_button, holder.optionsContainer, false);
            button.setText(option.getLabel());
            // Screen readers get the description when there is one and fall back to the visible
            // label otherwise.
            button.setContentDescription(option.getDescription() != null ? option.getDescription() : option.getLabel());
            button.setOnClickListener(v -> {
                if (buttonCallBack != null) {
                    // The server value is sent, not the label, so the label can change without
                    // changing the recorded vote.
                    buttonCallBack.handleVoteButtonClick(option.getServerValue());
                }
            });
            holder.optionsContainer.addView(button);
        }
    }

    /**
     * The session's options in their given order; a missing or malformed list gives none.
     */
    private List<VotingOption> getVotingOptions() {
        final List<VotingOption> options = new ArrayList<>();
        if (interactiveSession == null || interactiveSession.getVoteInfo() == null) {
            return options;
        }
        final Object rawOptions = interactiveSession.getVoteInfo().get("options");
        // An "options" value that is not a list, such as a single map, gives no buttons at all.
        if (!(rawOptions instanceof List)) {
            return options;
        }
        for (Object rawOption : (List<?>) rawOptions) {
            // Entries that are not maps are skipped silently, and failed conversions are logged
            // and skipped. For example, [validMap, "x", badMap] gives one button, so one bad entry
            // does not drop the others.
            if (!(rawOption instanceof Map)) {
                continue;
            }
            try {
                options.add(ObjectMapperFactory.getObjectMapper().convertValue(rawOption, VotingOption.class));
            } catch (IllegalArgumentException e) {
                PrireRoLog.w(TAG, "Skipping malformed voting option: " + rawOption, e);
            }
        }
        return options;
    }

    @Override
    public void themeViews() {
        super.themeViews();
        final JsonNode directives = getNavThemeDirectives();
        Themer.themeBackgroundView("content_view", holder.view, directives);
        Themer.themeTextView("title", holder.title, directives);
        // Only the children present now are styled; buttons added later stay unstyled until this
        // runs again.
        for (int i = 0; i < holder.optionsContainer.getChildCount(); i++) {
            View child = holder.optionsContainer.getChildAt(i);
            if (child instanceof Button) {
                Themer.themeButton("button", (Button) child, directives);
            }
        }
    }

    @Override
    public void reThemeViews() {
        super.reThemeViews();
        themeViews();
    }

    public JsonNode getNavThemeDirectives() {
        return getThemeHelper().getEventTheme().getNav(parentNavDoc);
    }

    /**
     * While the vote is posted the buttons are disabled and a loading dialog is shown.
     */
    @Override
    public void showProgressBar() {
        setButtonsEnabled(false);
        // A dialog needs an attached activity. It is indeterminate and cannot be cancelled, so
        // only hideProgressBar removes it.
        if (loadingDialog == null && getFragment().getActivity() != null) {
            loadingDialog = ProgressDialog.show(getFragment().getActivity(), null, translate("posting_vote"), true, false);
        }
    }

    @Override
    public void hideProgressBar() {
        setButtonsEnabled(true);
        hideLoadingDialog();
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // The field is cleared even when the dialog is no longer showing, so the next
            // showProgressBar can open a fresh one.
            loadingDialog = null;
        }
    }

    private void setButtonsEnabled(boolean enabled) {
        for (int i = 0; i < holder.optionsContainer.getChildCount(); i++) {
            holder.optionsContainer.getChildAt(i).setEnabled(enabled);
        }
    }

    public String translate(String key) {
        try {
            // Any failure, including a parent nav doc that was never set, returns the key itself,
            // e.g. "vote_title".
            return getTrHelper().findNative(key, parentNavDoc.getNavType().getNavString(), parentNavDoc.getI18n());
        } catch (Exception e) {
            return key;
        }
    }

    @Override
    public VoteViewHolder getViewHolder() {
        return holder;
    }

    public static class VoteViewHolder extends FragmentViewHolder {
        final TextView title;
        final LinearLayout optionsContainer;

        public VoteViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.vote_title);
            optionsContainer = view.findViewById(R.id.vote_options_container);
        }
    }
}
