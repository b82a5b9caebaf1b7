/*
 * Drives a compose-new-message screen where the user picks recipients in an auto-complete field
 * and types a body. The MessageSender default methods build and send the message. Suggestions come
 * from one of two sources. Either the nav doc's source loader loads the whole audience up front,
 * or, when the nav doc says search is on demand, SearchExecutor runs debounced server searches as
 * the user types. onMessageDispatching and onMessageDispatched report send progress to the view.
 * After a send the fragment either runs the nav doc's on-message-sent script with the message data
 * or pops itself off the back stack.
 */
package com.prirero.android.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.google.android.material.snackbar.Snackbar;
import com.google.common.base.Strings;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.EmptyOnScriptExecutedCallback;
import com.prirero.android.appscripts.core.AsExecutors;
import com.prirero.android.bottombar.BottomNavUtils;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.StringUtils;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.Recipient;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.navdoc.MessageNavDoc;
import com.prirero.android.tasks.SearchExecutor;
import com.prirero.android.ui.views.NewMessageFragmentView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class NewMessageNavFragment extends NavFragment<MessageNavDoc, NewMessageFragmentView>  implements MessageSender {
    /**
     * Returned as the previous message id, so every message sent from this screen is marked as the
     * first of its conversation.
     */
    public static String PREVIOUS_OF_1ST_MESSAGE = "root";

    /**
     * Length of the pause in typing, in seconds, before an on-demand search is sent.
     */
    protected static final long SEARCH_DELAY_SECONDS = 1;

    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();

    /**
     * The running server search, kept so that a newer keystroke can cancel it.
     */
    protected SearchExecutor currentTask;
    protected ArrayAdapter<Recipient> recipientAdapter;

    /**
     * Keyword of the last search that finished; it is set only in onDone, so a cancelled search is
     * never recorded. When a new keyword passes StringUtils.contains against it, no request is
     * sent and the adapter keeps the earlier results.
     */
    private String lastServerSearch;


    /**
     * Runs once the activity is visible. It pops this fragment immediately, then drops one entry
     * from the bottom bar's own back stack and refreshes the bottom bar against the updated
     * manager, so both stacks stay in step.
     */
    private void closeFragment() {
        AppHelper.INSTANCE.onActivityVisible(manager -> {
            manager.popBackStackImmediate();
            BottomNavUtils.popBackstack(1);
            BottomNavUtils.onNavigationUpdated(manager);
        });
    }

    @Override
    public Map<String, String> getAllParticipants() {
        return view.getSelectedParticipants();
    }

    @Override
    public PrireRoEvent getActiveEvent() {
        return MessageSender.super.getActiveEvent();
    }

    @Override
    public String getActivePersonId() {
        return MessageSender.super.getActivePersonId();
    }

    /**
     * Nothing is stored here, so each call returns whatever PrireRoDatabase.generateDocumentId()
     * gives at that moment rather than a kept id.
     */
    @Override
    public String getConversationId() {
        return PrireRoDatabase.generateDocumentId();
    }

    @Override
    public List<String> getRecipientNames() {
        return MessageSender.super.getRecipientNames();
    }

    @NonNull
    @Override
    public String getSender() {
        return MessageSender.super.getSender();
    }

    @Override
    public String getPreviousMessageId() {
        return PREVIOUS_OF_1ST_MESSAGE;
    }

    @Override
    @NonNull
    public Map<String,Object> getMessageData(String conversationId, String messageBody) {
        return MessageSender.super.getMessageData(conversationId, messageBody);
    }

    @Override
    public List<String> getTenantList() {
        return MessageSender.super.getTenantList();
    }

    @Override
    public void sendMessage() {
        MessageSender.super.sendMessage();
    }

    @Override
    @WorkerThread
    public Map<String, Object> dispatchMessage(Map<String, Object> body) throws IOException {
        return MessageSender.super.dispatchMessage(body);
    }

    @Override
    public void addLegacyData(Map<String, Object> body) {
        MessageSender.super.addLegacyData(body);
    }

    /**
     * Disables the recipient field while the audience loads; updateRecipientSuggestions turns it
     * back on. The consumer receives the active person id as read at the start of the load.
     */
    protected void loadTargetAudience() {
        String currentPersonId = getActivePersonId();

        view.getViewHolder().getRecipientAutoCompleteView().setEnabled(false);

        getNavDoc().getSourceLoader().loadSource(new NewMessageSourceConsumer(this, currentPersonId));
    }

    @SuppressLint("CheckResult")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View fragmentView = inflateFragmentView(inflater, container, R.layout.fragment_new_message);

        // view must be assigned first, because the adapter, the setup and the listeners below all
        // go through it.
        view = new NewMessageFragmentView(this, getNavDoc(), fragmentView);

        recipientAdapter = new ArrayAdapter<>(getActivity(), R.layout.autocomplete_row, R.id.text);
        view.setRecipientAdapter(recipientAdapter);

        view.setupViews();

        if (!getNavDoc().isSearchOnDemand()) {
            loadTargetAudience();
        } else {
            // Empty text is dropped before the debounce, so clearing the field never searches. The
            // debounce waits one second of quiet: typing "an", "ann", "anna" quickly sends only
            // "anna". Text that arrives once the fragment is no longer active is dropped. Results
            // move to the main thread because debounce emits on RxJava's computation scheduler,
            // while performSearchOnServer touches views.
            RxTextView.textChanges(view.getViewHolder().getRecipientAutoCompleteView().getEditText())
                .filter(textChange -> !TextUtils.isEmpty(textChange))
                .debounce(SEARCH_DELAY_SECONDS, TimeUnit.SECONDS)
                .filter(textChange -> isActive())
                .observeOn(AndroidSchedulers.mainThread())
                .map(CharSequence::toString)
                .subscribe(this::performSearchOnServer);
        }

        // The checks run in order. With no recipients the user is told to add some, even if the
        // body is also empty. Only with recipients and a non-null, non-empty body is sendMessage
        // called.
        view.getViewHolder().getActionEditText().setListener(() -> {
            if (!view.hasSelectedRecipients()) {
                String addRecipients = view.translateWithoutOverride("please_add_recipients");
                view.displayToast(addRecipients);
            } else if (Strings.isNullOrEmpty(getNavView().getUserInputForSending())) {
                String emptyMessage = view.translateWithoutOverride("no_message_text");
                view.displayToast(emptyMessage);
            } else {
                sendMessage();
            }
        });

        return view.getView();
    }


    @Override
    public void onMessageDispatched(Map<String, Object> messageData) {
        // The whole update waits until the activity is visible. The body is cleared and the
        // recipient field focused before the snackbar, so the screen is ready for another message
        // if it stays open.
        AppHelper.INSTANCE.onActivityVisible(manager -> {
            getNavView().clearMessageBody();
            view.onMessageDispatched();
            view.selectRecipientAutoCompleteView();

            // Display message
            String mMessageSentNotice = view.translateWithoutOverride("message_sent");
            view.displaySnackbar(mMessageSentNotice);
            if (getNavDoc().getActions().getOnMessageSent() != null) {
                AppScriptInfo scriptInfo = getNavDoc().getActions().getOnMessageSent();

                AsExecutor asExecutor = AsExecutors.getAsExecutor();
                try {
                    // Script params are copied first and message data second, so a key present in
                    // both takes the message value: params {"id":"x","mode":"a"} plus data
                    // {"id":"m"} give {"id":"m","mode":"a"}. If reading the script source throws
                    // IOException, the error is printed and the fragment stays open.
                    Map<String, Object> map = new HashMap<>();
                    if (scriptInfo.getParams() != null) {
                        map.putAll(scriptInfo.getParams());
                    }
                    map.putAll(messageData);

                    asExecutor.runScript(AppScripts.INSTANCE.getJsSourceCode(scriptInfo.getJsPath()), map, scriptInfo
                            .getJsPath(), new EmptyOnScriptExecutedCallback(scriptInfo.getJsPath()));
                } catch (IOException e) {
                    // TODO : proper Error handling / display toast
                    e.printStackTrace();
                }
            } else {
                // Without an on-message-sent script the screen closes after a send.
                closeFragment();
            }
        });
    }

    @Override
    public void onMessageDispatching(Map<String, Object> messageData) {
        // The keyboard is hidden first so it does not cover the progress snackbar.
        // LENGTH_INDEFINITE keeps the "sending" notice up until another snackbar or a dismissal
        // replaces it.
        DeviceHelper.forceHideKeyboard(getActivity());

        String mMessageSentNotice = view.translateWithoutOverride("sending_message");

        view.onMessageDispatching();

        view.displaySnackbar(mMessageSentNotice, Snackbar.LENGTH_INDEFINITE);
    }

    /**
     * Reloads the target audience unless search is done on demand.
     */
    @Override
    protected void onReloadTriggered() {
        if (!getNavDoc().isSearchOnDemand()) {
            loadTargetAudience();
        }
    }

    @Override
    public NewMessageFragmentView getNavView() {
        return super.getNavView();
    }

    @Override
    public void onResume() {
        super.onResume();
        view.selectRecipientsOrMessageBody();
    }

    /**
     * Public and also reached from the text-change stream; null or empty criteria do nothing.
     */
    public void performSearchOnServer(String criteria) {

        if (TextUtils.isEmpty(criteria)) {
            return;
        }

        // Any running search is cancelled first, even when the check below then decides not to
        // start a new one.
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }

        if (!StringUtils.contains(criteria, lastServerSearch)) {
            lastServerSearch = null; // reset cache for old keyword
            view.getViewHolder().getRecipientAutoCompleteView().setEnabled(false);

            currentTask = new SearchExecutor(getNavDoc().getDataSource()) {
                @Override
                protected void onDone(List<Map<String, Object>> result) {
                    // Results replace the previous suggestions. Recipients already selected in the
                    // view are left out, so they cannot be added twice.
                    recipientAdapter.clear();

                    for (Map<String, Object> r : result) {
                        Recipient recipient = new Recipient(r, getNavDoc().getMustacheTemplates());
                        if (!view.getSelectedRecipientIds().contains(recipient.getId())) {
                            recipientAdapter.add(recipient);
                        }
                    }
                    recipientAdapter.notifyDataSetChanged();
                    // show the auto-complete popup once filtering is done
                    recipientAdapter.getFilter()
                            .filter(null, c -> view.getViewHolder().getRecipientAutoCompleteView().showDropDown());

                    view.getViewHolder().getRecipientAutoCompleteView().setEnabled(true);

                    lastServerSearch = criteria;
                }
            };

            currentTask.execute(criteria);
        }
    }

    /**
     * Fills the suggestions from a loaded audience. searchResult is cast unchecked, so the loop
     * throws ClassCastException on any element that is not a Map. Only the recipient whose id
     * equals selectedRecipientId is left out, and that id must be non-null because equals is
     * called on it.
     */
    public void updateRecipientSuggestions(String selectedRecipientId, List searchResult) {
        recipientAdapter.clear();

        List<Map<String, Object>> result = (List<Map<String, Object>>) searchResult;

        for (Map<String, Object> r : result) {
            Recipient recipient = new Recipient(r, getNavDoc().getMustacheTemplates());
            if (!selectedRecipientId.equals(recipient.getId())) {
                recipientAdapter.add(recipient);
            }
        }

        view.getViewHolder().getRecipientAutoCompleteView().setEnabled(true);
        view.selectRecipientsOrMessageBody();
    }
}
