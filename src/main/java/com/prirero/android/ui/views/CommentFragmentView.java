/*
 * Drives the comment form of an interactive session: a question field, an anonymous switch, an
 * optional replier picker, a send button and an error line. UI strings are keys looked up through
 * translate against the parent vote/comment nav doc. Until setParentNavDoc is called, translate
 * returns each key unchanged. A replier picked in the ReplierPickerDialog is stored as a raw map
 * and rendered to a label and a pid through the Mustache templates set by
 * setReplierRenderingTemplate. Callers read the form through getQuestion, getAnonymousStatus and
 * the replier getters.
 */
package com.prirero.android.ui.views;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.adapters.listviews.ModelAdapter;
import com.prirero.android.dialogs.ReplierPickerDialog;
import com.prirero.android.fragments.CommentFragment;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.InteractiveSession;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.models.navdoc.VoteCommentNavDoc;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.util.Map;

public class CommentFragmentView extends CoreFragmentView implements ReplierPickerDialog.ReplierPickerDialogListener {

    protected static final String TAG = "CommentFragmentView";

    protected VoteCommentNavDoc mParentNavDoc;

    protected CommentViewHolder mHolder;

    /**
     * Raw data of the chosen replier; null means no replier is chosen, which isReplierChosen
     * checks and clearReplier restores.
     */
    private Map<String, Object> mReplierInfo;

    /**
     * Taken from the replier doc's "label" and "pid" templates in setReplierRenderingTemplate.
     */
    protected String mReplierLabelTemplate;
    protected String mReplierPidTemplate;
    private InteractiveSession interactiveSession;

    public CommentFragmentView(CommentFragment fragment, InteractiveSession interactiveSession, View view) {
        super(fragment, view);
        this.interactiveSession = interactiveSession;
        mHolder = new CommentViewHolder(view);
    }

    public void clearComment() {

        mHolder.questionEdit.setText("");
        // The keyboard is hidden after clearing, so the emptied field does not keep the input
        // open.
        DeviceHelper.hideKeyboard(getFragment().getActivity(), mHolder.questionEdit);
    }

    public void clearReplier() {
        mReplierInfo = null;
        mHolder.replierLabel.setText("");
    }

    @Override
    public void displaySnackbar(String message, int duration) {
        // Messages are translation keys, translated before display; a key with no translation is
        // shown as it is.
        super.displaySnackbar(translate(message), duration);
    }

    @Override
    public void displayToast(String message) {
        super.displayToast(translate(message));
    }

    public boolean getAnonymousStatus() {
        return mHolder.anonymousToggle.isChecked();
    }

    @Override
    public CommentViewHolder getViewHolder() {
        return mHolder;
    }

    public CommentViewHolder getHolder() {
        return mHolder;
    }

    /**
     * Directives come from the parent vote/comment nav doc, not from a doc of this view's own.
     */
    public JsonNode getNavThemeDirectives() {
        return getThemeHelper().getEventTheme().getNav(mParentNavDoc);
    }

    public String getQuestion() {

        // Line breaks are dropped rather than turned into spaces, so "a\nb" becomes "ab".
        return mHolder.questionEdit.getText().toString().replace("\n", "").replace("\r", "");
    }

    public String getReplierLabel() {

        // Renders the label template against the chosen replier's map.
        return MustacheHelper.execute(mReplierLabelTemplate, new RenderValues(mReplierInfo));
    }

    public String getReplierPid() {
        return MustacheHelper.execute(mReplierPidTemplate, new RenderValues(mReplierInfo));
    }

    public boolean hasQuestion() {
        // Whitespace-only text counts as no question: "  \n " trims to empty and gives false.
        return !Strings.isNullOrEmpty(mHolder.questionEdit.getText().toString().trim());
    }

    public void hideErrorMessage() {
        mHolder.errorMessage.setVisibility(View.GONE);
    }

    public boolean isReplierChosen() {
        return mReplierInfo != null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onItemSelected(BaseRowInfo selection) {
        // The picked row's raw data becomes the replier map that the label and pid getters render
        // later.
        mReplierInfo = (Map<String, Object>) selection.rawData;

        String label = MustacheHelper.execute(mReplierLabelTemplate, (RenderValues) mReplierInfo);
        mHolder.replierLabel.setText(label);
    }

    @Override
    public void reThemeViews() {
        super.reThemeViews();

        themeViews();
    }

    public void setParentNavDoc(VoteCommentNavDoc parentNavDoc) {
        mParentNavDoc = parentNavDoc;
    }

    public void setReplierRenderingTemplate(NavDoc doc) {
        mReplierLabelTemplate = doc.getMustacheTemplate("label");
        mReplierPidTemplate = doc.getMustacheTemplate("pid");
    }

    public void setSendQuestionClickListener(View.OnClickListener listener) {
        mHolder.sendQuestionButton.setOnClickListener(listener);
    }

    public void setupReplierPicker(final ModelAdapter adapter) {
        // With no repliers, the container gets no click listener, so tapping it does nothing.
        if (adapter.getCount() == 0) {
            return;
        }

        mHolder.replierContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("title", translate("choose_replier_title"));

                ReplierPickerDialog rpd = new ReplierPickerDialog();
                rpd.setArguments(args);
                rpd.setModelAdapter(adapter);
                // The dialog reports the picked row back to onItemSelected in this view.
                rpd.setListener(CommentFragmentView.this);

                rpd.show(getFragmentManager(), "replier_picker");
            }
        });
    }

    @Override
    public void setupViews() {

        //Check if anonymous switch needs to be hidden
        try {
            // Only a Boolean true hides the switch; a missing key leaves it shown. If reading the
            // setting throws, a warning is logged and both views keep their layout visibility.
            Boolean anonymousSwitchHidden = (Boolean) interactiveSession.getComments().get("anonymous_switch_hidden");
            if (anonymousSwitchHidden != null && anonymousSwitchHidden) {
                showAnonymousToggle(false);
            } else {
                showAnonymousToggle(true);
            }
        } catch (Exception e) {
            PrireRoLog.w(TAG,"Failed to locate anonymous switch setting", e);
        }

        // Each text and its accessibility description come from the same translated key.
        mHolder.questionEdit.setHint(translate("comment_title"));
        mHolder.sendQuestionButton.setText(translate("send_comment_btn"));
        mHolder.sendQuestionButton.setContentDescription(translate("send_comment_btn"));
        mHolder.anonymousText.setText(translate("send_anonymously"));
        mHolder.anonymousToggle.setContentDescription(translate("send_anonymously"));
        mHolder.toLabel.setText(translate("comment_to"));
        mHolder.toLabel.setContentDescription(translate("comment_to"));
        mHolder.replierLabel.setHint(translate("replier_label_placeholder"));
        mHolder.replierLabel.setContentDescription(translate("replier_label_placeholder"));
    }

    public void showAnonymousToggle(boolean show) {
        mHolder.anonymousToggle.setVisibility(show ? View.VISIBLE : View.GONE);
        mHolder.anonymousText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showErrorMessage() {
        // Uses a fixed key looked up directly through TrHelper, not the nav-specific translate.
        mHolder.errorMessage.setText(TrHelper.getInstance().find("nav_qna.no_connectivity"));
        mHolder.errorMessage.setVisibility(View.VISIBLE);
    }

    public void showReplier() {
        mHolder.replierContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void themeViews() {
        super.themeViews();

        JsonNode directives = getNavThemeDirectives();

        Themer.themeBackgroundView("content_view", mHolder.view,
                directives);

        Themer.themeTextView("subtitle", mHolder.anonymousText, directives);
        Themer.themeTextField("textfield", mHolder.questionEdit, directives);
        Themer.themeButton("button", mHolder.sendQuestionButton, directives);
        // A transparent background replaces the one the button theme set, leaving only the rest of
        // the themed styling.
        mHolder.sendQuestionButton.setBackgroundColor(Color.parseColor("#00000000"));


        // The replier row is themed with directives looked up by its own nav name, separate from
        // the parent doc's directives.
        JsonNode replierDirectives = getThemeHelper().getEventTheme().getNav("votecommentreplier_row");

        Themer.themeBackgroundView("view", mHolder.replierContainer,
                replierDirectives);



        Themer.themeTextView("title", mHolder.toLabel, replierDirectives);
        Themer.themeTextView("subtitle", mHolder.replierLabel, replierDirectives);

    }

    /**
     * Looks the key up for the parent doc's nav type and i18n data. Any exception, such as a
     * missing parent doc, leaves the key itself as the result.
     */
    public String translate(String key) {
        String messageFromJson = key;

        try {
            messageFromJson = getTrHelper().findNative(key, mParentNavDoc.getNavType().getNavString(), mParentNavDoc.getI18n());
        } catch (Exception e) {
        }

        return messageFromJson;
    }

    @Override
    public void displaySnackbar(String message) {
        super.displaySnackbar(translate(message));
    }

    /**
     * Finds the form views when created. The question field takes focus at once, and the replier
     * row starts hidden until showReplier is called.
     */
    public class CommentViewHolder extends FragmentViewHolder {

        protected final TextView anonymousText;
        protected final SwitchCompat anonymousToggle;
        protected final Button sendQuestionButton;
        public final EditText questionEdit;
        protected final TextView toLabel;
        protected final LinearLayout replierContainer;
        protected final TextView replierLabel;
        protected final TextView errorMessage;

        public CommentViewHolder(View v) {
            super(v);
            this.anonymousText = (TextView) v.findViewById(R.id.text_anonymous);
            this.anonymousToggle = (SwitchCompat) v.findViewById(R.id.toggle_anonymous);
            this.questionEdit = (EditText) v.findViewById(R.id.edit_question);
            questionEdit.requestFocus();
            this.sendQuestionButton = (Button) v.findViewById(R.id.button_send_question);
            this.replierContainer = (LinearLayout) getView().findViewById(R.id.replier_container);
            this.toLabel = (TextView) getView().findViewById(R.id.label_to);
            this.replierLabel = (TextView) getView().findViewById(R.id.replier);
            this.errorMessage = (TextView) getView().findViewById(R.id.error_message);
            replierContainer.setVisibility(View.GONE);

        }

    }

}
