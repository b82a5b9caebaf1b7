/*
 * Screen for composing a new message. The user picks recipients from an autocomplete field, where
 * each choice becomes a removable row, and types a message body. Chosen recipients are kept in a
 * list and taken out of the suggestion adapter while chosen. They go back into the adapter when
 * removed or after a send, so a chosen person is not offered again while selected. setupViews
 * wires the field listeners and applies any recipients and message text preset in the nav
 * document. The fragment drives sending: onMessageDispatching locks the recipient field,
 * onMessageDispatched resets the form, and getSelectedParticipants builds the id-to-name map with
 * the sender first.
 */
package com.prirero.android.ui.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.fragments.NewMessageNavFragment;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.models.Recipient;
import com.prirero.android.models.navdoc.MessageNavDoc;
import com.prirero.android.utils.PrireRoLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NewMessageFragmentView extends NavFragmentView<MessageNavDoc, NewMessageNavFragment> implements MessagingView {

    protected static final String TAG = "NewMessageFragmentView";
    protected final NewMessageViewHolder viewHolder;
    /**
     * Source of suggestions. It must be set through setRecipientAdapter before any recipient is
     * added, because addRecipient and each row's close button modify it.
     */
    private ArrayAdapter<Recipient> recipientAdapter;

    /**
     * Chosen recipients in the order they were selected. getSelectedParticipants and the post-send
     * reset both read this list.
     */
    private List<Recipient> selectedRecipients = new ArrayList<>();



    public NewMessageFragmentView(final NewMessageNavFragment fragment, final MessageNavDoc navDoc, final View view) {
        super(fragment, navDoc, view);
        viewHolder = new NewMessageViewHolder(view);
    }

    private void addRecipient(Recipient recipient) {
        // The active person is never added as a recipient. getSelectedParticipants puts them first
        // as the sender instead, and this check keeps them from also appearing as a chosen row.
        if (recipient.getId().equals(mApp.getActiveEvent().getPersonId())) {
            return;
        }

        // Duplicates are matched by id rather than by object, so a second Recipient built for the
        // same person is still skipped.
        if (getSelectedRecipientIds().contains(recipient.getId())) {
            // ignore if already selected
            return;
        }

        final ViewGroup participantContainer = (ViewGroup) LayoutInflater.from(mApp)
                .inflate(R.layout.selected_participant_row, viewHolder.autoCompleteContainerView, false);
        ((TextView) participantContainer.findViewById(R.id.text)).setText(recipient.getToken());
        final View close = participantContainer.findViewById(R.id.icon);
        close.setOnClickListener(v -> {
            // The recipient is read from the row's tag, which is set below before the row is
            // added, so a click always finds it.
            Recipient tag = (Recipient) participantContainer.getTag();
            selectedRecipients.remove(tag);
            recipientAdapter.add(tag);
            viewHolder.autoCompleteContainerView.removeViewFromContainer(participantContainer);
        });
        selectedRecipients.add(recipient);
        participantContainer.setTag(recipient);
        // Index 0 puts each new row first, so the most recent choice appears at the front of the
        // field.
        viewHolder.autoCompleteContainerView.addViewToContainer(participantContainer, 0);
        // Taking the chosen person out of the suggestions keeps them from being offered again; the
        // close button puts them back.
        recipientAdapter.remove(recipient);
        // Clears the search text that was typed to reach this choice.
        viewHolder.autoCompleteContainerView.setText("");
    }

    private String getMessageBody() {
        return viewHolder.actionEditText.getText();
    }

    private @NonNull String getNonCompletedRecipientText() {
        return viewHolder.autoCompleteContainerView.getText();
    }

    private String getSenderName() {
        Recipient activatedPerson = new Recipient(mApp.getActiveEvent().getActivatedPerson().mapRepresentation(), getNavDoc().getMustacheTemplates());
        // Falls back to the plain name when the sender name is null or empty.
        return !Strings.isNullOrEmpty(activatedPerson.getSenderName()) ? activatedPerson.getSenderName() : activatedPerson.getName();
    }

    private boolean hasPotentialRecipients() {
        // Reads the adapter attached to the field, so setRecipientAdapter must run first. Returns
        // true when at least one person can still be suggested.
        return !viewHolder.autoCompleteContainerView.getAdapter().isEmpty();
    }

	private void selectMessageBody() {
		DeviceHelper.showKeyboard(getFragment().getActivity(), viewHolder.actionEditText);
	}

    public void clearMessageBody() {
        viewHolder.actionEditText.setText("");
    }

    public Map<String, String> getSelectedParticipants() {
        // The linked map keeps insertion order: the sender's id comes first, then recipients in
        // the order chosen. For example, with sender p1 and chosen p2 and p3, the keys come out as
        // p1, p2, p3.
        final Map<String, String> recipients = new LinkedHashMap<>();
        recipients.put(mApp.getActiveEvent().getPersonId(), getSenderName());
        for (Recipient recipient : selectedRecipients) {
            recipients.put(recipient.getId(), recipient.getName());
        }
        return recipients;
    }

    public Set<String> getSelectedRecipientIds() {
        final Set<String> idSet = new HashSet<>();
        for (Recipient recipient : selectedRecipients) {
            idSet.add(recipient.getId());
        }
        return idSet;
    }

    @Override
    public @NonNull String getUserInputForSending() {
        return  getMessageBody();
    }

    public boolean hasSelectedRecipients() {
        return !selectedRecipients.isEmpty();
    }

    @Override
	public void notifyMessageSendError(final Throwable e) {
        MessagingView.super.notifyMessageSendError(e);
		// After the interface's default error handling runs, shows a dialog with a fixed code and
		// a translation key.
		ErrorUiNotifier.showDialog(1281, "conversation_nav.start_conversation_failed");
	}

    public void onMessageDispatched() {
        // Resets the form after a send and puts the sent recipients back into the adapter.
        recipientAdapter.addAll(selectedRecipients);
        selectedRecipients.clear();
        viewHolder.autoCompleteContainerView.setText("");
        // Re-enables the recipient field that onMessageDispatching disabled.
        viewHolder.autoCompleteContainerView.setEnabled(true);
        viewHolder.autoCompleteContainerView.removeAllContainerViews();
    }

    public void onMessageDispatching() {
        // Blocks recipient edits until onMessageDispatched turns the field back on.
        viewHolder.autoCompleteContainerView.setEnabled(false);
    }

    @Override
    public NewMessageFragmentView.NewMessageViewHolder getViewHolder() {
        return viewHolder;
    }

    @Override
    public void reThemeViews() {
		super.reThemeViews();
	}

    public void selectRecipientAutoCompleteView() {
        DeviceHelper.showKeyboard(getFragment().getActivity(), viewHolder.autoCompleteContainerView);
    }

    /**
     * Puts the cursor in the recipient field while recipients are still to be chosen
     * or partly typed, otherwise in the message box
     */
    @SuppressWarnings("WeakerAccess")
    public void selectRecipientsOrMessageBody() {
        // Focus goes to the recipient field when no rows are chosen, suggestions remain and the
        // body is empty, or whenever partial recipient text is present. For example, one chosen
        // recipient with no partial text sends focus to the body.
        if((!hasSelectedRecipients() && hasPotentialRecipients() && getMessageBody().isEmpty())
                || !getNonCompletedRecipientText().isEmpty()){
            selectRecipientAutoCompleteView();
        } else {
            selectMessageBody();
        }
    }

	public void setListener(ActionEditTextView.Callbacks callbacks) {
		viewHolder.actionEditText.setListener(callbacks);
	}

    public void setRecipientAdapter(ArrayAdapter<Recipient> adapter) {
        // Keeps its own reference so rows can move people in and out of the same adapter the field
        // displays.
        recipientAdapter = adapter;
        viewHolder.autoCompleteContainerView.setAdapter(adapter);
    }

    @Override
	public void setupViews() {
		viewHolder.autoCompleteContainerView.setContentDescription(getFragment().getString(R.string.new_conversation_receipt_description));
		viewHolder.autoCompleteContainerView.setHint(translate("to"));
		viewHolder.actionEditText.setHint(translate("message_body_placeholder"));
		viewHolder.actionEditText.setEditTextContentDescription(getFragment().getString(R.string.new_conversation_message_description));
		viewHolder.actionEditText.setButtonContentDescription(getFragment().getString(R.string.new_conversation_send_description));

        // Suggestions appear after one typed character.
        viewHolder.autoCompleteContainerView.setThreshold(1);
        viewHolder.autoCompleteContainerView.setOnItemClickListener((parent, view, position, id) -> {
            final Recipient ContactInfo = (Recipient) parent.getItemAtPosition(position);
            addRecipient(ContactInfo);
        });
        viewHolder.autoCompleteContainerView.setOnFocusChangeListener((view, hasFocus) -> {
            // Leaving the field drops any partly typed name, so only completed choices count as
            // recipients.
            if (!hasFocus) {
                viewHolder.autoCompleteContainerView.setText("");
            }
        });


        // Preset recipients go through addRecipient, so the sender and duplicates are filtered out
        // here too. The adapter must already be set, because addRecipient removes from it.
        final List<Map<String, Object>> prepopulatedRecipients = getNavDoc().getRecipients();
        if (prepopulatedRecipients != null) {
            for (Map<String, Object> recipient : prepopulatedRecipients) {
                addRecipient(new Recipient(recipient, getNavDoc().getMustacheTemplates()));
            }
        }

        String preSetMessage = getNavDoc().getMessage();
        // A null preset message leaves the body as the layout set it.
        if (preSetMessage != null) viewHolder.actionEditText.setText(preSetMessage);


	}

    @Override protected void themeViews() {
        super.themeViews();
        // Logs at error level each time theming runs for this view, after the base theming has
        // already been applied.
        PrireRoLog.e(TAG, "Trying to use theming, but expected no theming for : " + NewMessageFragmentView.class.getSimpleName());
    }

    /**
     * Declared as an inner class so it shares the enclosing view's state. Both fields are looked
     * up by id once, during construction.
     */
    public class NewMessageViewHolder extends NavFragmentView.NavFragmentViewHolder {
        private final PrireRoEditText autoCompleteContainerView;
        private final ActionEditTextView actionEditText;

        public NewMessageViewHolder(final View fragmentView) {
            super(fragmentView);
            autoCompleteContainerView = fragmentView.findViewById(R.id.autocompleteContainer);
            actionEditText = fragmentView.findViewById(R.id.action_edit_text);
        }

        public ActionEditTextView getActionEditText() {
            return actionEditText;
        }

        public PrireRoEditText getRecipientAutoCompleteView() {
            return autoCompleteContainerView;    
        }
    }
}
