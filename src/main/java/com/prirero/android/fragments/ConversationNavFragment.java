/*
 * Runs a chat screen: it loads a conversation's messages through the nav doc's source loader and
 * turns each message map into a ConversationRowInfo off the main thread. It hands the rows to
 * ConversationAdapter and the view on the main thread. Outgoing messages appear at once marked as
 * sending, and app reload events either add single messages or reload the whole list. onCreate
 * creates the adapter, and onCreateView binds it and starts the first load only while it is empty.
 * A Details item opens ConversationDetailsNavFragment when the nav doc offers both needed actions.
 */
package com.prirero.android.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.prirero.android.R;
import com.prirero.android.adapters.recyclerviews.ConversationAdapter;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appreload.receivers.AppReloadReceiver;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.NotificationHelper;
import com.prirero.android.helpers.StringUtils;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.TimeHelper;
import com.prirero.android.models.ds.SourceConsumer;
import com.prirero.android.models.navdoc.MessageNavDoc;
import com.prirero.android.ui.inflaters.datacalculator.RowInfoCalculator;
import com.prirero.android.ui.inflaters.rowinfo.ConversationRowInfo;
import com.prirero.android.ui.views.ConversationFragmentView;
import com.prirero.android.utils.RenderValues;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class ConversationNavFragment extends BaseConversationNavFragment<MessageNavDoc, ConversationFragmentView> implements MessageSender {
    protected ConversationAdapter adapter;
    private RowInfoCalculator<ConversationRowInfo> rowInfoCalculator;

    /**
     * Details needs both the participant interactions and the rename chat room actions; if either
     * is null, no Details item is added.
     */
    private boolean hasDetailsScreen() {
        return getNavDoc().getActions().getParticipantInteractions() != null && getNavDoc().getActions().getRenameChatRoom() != null;
    }

    private void logError(Throwable error) {
        Timber.e(error, "Unable to display message");
    }

    /**
     * Changes and returns the same row: it sets sending, sets the owner to the active person's id
     * and stamps the current time in seconds.
     */
    private ConversationRowInfo markAsSending(ConversationRowInfo rowInfo) {
        rowInfo.sending = true;
        rowInfo.fpOwner = mApp.getActiveEvent().getActivatedPerson().getId();
        rowInfo.timestampSeconds = TimeHelper.currentTimeSeconds();
        return rowInfo;
    }

    /**
     * Only conversation_update notifications are handled, and their data is shown as one incoming
     * message.
     */
    private void onNotificationData(String action, HashMap<String, Object> data) {
        if ("conversation_update".equals(action)) {
            displayIncomingMessageDoc(data);
        }
    }

    private void openConversationDetails() {
        final ConversationDetailsNavFragment instance = ConversationDetailsNavFragment.newInstance(getNavDoc());
        instance.setNavDoc(getNavDoc());

        final String TAG = "ConversationDetails";
        FragmentHelper.addTopFragment(instance, TAG, false);
    }

    /**
     * Ends the load tracking started in onCreateView. The progress bar is hidden right away, while
     * displayPosts is still computing the rows asynchronously.
     */
    public void onPostsLoaded(List<Map<String, Object>> messages) {
        trackDsLoadFinished();

        displayPosts(Observable.fromIterable(messages));

        view.hideProgressBar();
    }

    @SuppressLint("CheckResult")
    public void displayIncomingMessageDoc(final Map<String, Object> post) {
        // Computes the row on a computation thread, marks it unread, then appends it through the
        // view on the main thread; errors are only logged.
        Single.just(post)
                .subscribeOn(Schedulers.computation())
                .map(this::preCalculateRow)
                .doOnSuccess(row -> row.status = "unread")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        view::addProcessedMessageDoc,
                        this::logError
                );
    }


    @SuppressLint("CheckResult")
    protected void displayPosts(Observable<Map<String, Object>> posts) {
        // Every row is computed on a computation thread and collected into one list, so the
        // adapter's contents are replaced by a single setList on the main thread. The item count
        // is then passed to scrollTo. A failure in any row drops the whole batch, and the failure
        // is only logged.
        posts.observeOn(Schedulers.computation())
                .map(this::preCalculateRow)
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rowInfoList -> {
                            adapter.setList(rowInfoList);
                            view.scrollTo(adapter.getItemCount());
                        },
                        this::logError
                );
    }

    @NonNull
    @Override
    protected BaseAppReloadReceiver getAppReloadReceiver() {
        // Forwards reload events to this fragment: document changes, notification payloads and
        // plain notify calls each go to the matching method below.
        return new AppReloadReceiver() {
            @Override
            protected void onDocumentChanged(final HashMap<String, Object> data) {
                ConversationNavFragment.this.onDocumentChanged(data);
            }

            @Override
            protected void onNotificationData(String action, HashMap<String, Object> data) {
                ConversationNavFragment.this.onNotificationData(action, data);
            }

            @Override
            protected void onNotify() {
                ConversationNavFragment.this.onNotify();
            }
        };
    }

    @Override
    public String getPreviousMessageId() {
        // Takes the id from the adapter's last row.
        return adapter.getLastItem().id;
    }

    public RowInfoCalculator<ConversationRowInfo> getRowInfoCalculator() {
        // Fetched from the nav doc once and reused for every row.
        if (this.rowInfoCalculator == null) {
            this.rowInfoCalculator = getNavDoc().getRowInfoCalculator();
        }
        return this.rowInfoCalculator;
    }

    @Override
    protected void initAnalyticsTracking() {
        super.initAnalyticsTracking();

        analyticsNavEvent.setDs(getNavDoc().getDataSource());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        view.setupViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before onCreateView, which reads adapter.getItemCount() to decide whether a load
        // is needed.
        adapter = new ConversationAdapter(getNavDoc(), getAllParticipants());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflateFragmentView(inflater, container, R.layout.fragment_conversation_nav);

        // Clears any system notification for this conversation when its screen is built.
        NotificationHelper.getInstance().cancelNotification(getConversationId());

        new ConversationFragmentView(this, getNavDoc(), root);
        view.setAdapter(adapter);

        // Without a conversation id messages can't be sent, so show an error instead
        if (!getConversationId().isEmpty()) {
            view.setOnMessageSendListener(this::sendMessage);
        } else {
            Timber.e("No conversation_id found: " + getNavDoc().getDsContext());
            ErrorUiNotifier.toast(1283, "conversation_nav.send_message_failed");
        }

        // Loads only when the adapter is empty, so rows that already exist are not fetched again;
        // the consumer wraps this fragment to receive the result.
        if (adapter.getItemCount() == 0) {
            view.showProgressBar();
            trackDsLoadStart();

            getNavDoc().getSourceLoader().loadSource(new ConversationSourceConsumer(this));
        }

        return view.getView();
    }

    public void onDocumentChanged(HashMap<String, Object> item) {
        // Only maps whose fp_type is mail are treated as messages; null and any other document are
        // ignored.
        if (item != null && "mail".equals(item.get("fp_type"))) {
            displayIncomingMessageDoc(item);
        }
    }

    @Override
    public void onMessageDispatched(Map<String, Object> post) {
        // The dispatched message goes through the same path as incoming ones, so it is added with
        // status unread.
        displayIncomingMessageDoc(post);
    }

    @Override
    public void onMessageDispatching(Map<String, Object> post) {
        // Unlike the incoming path, this runs on the calling thread, so the pending row appears
        // immediately with sending set.
        view.addProcessedMessageDoc(markAsSending(preCalculateRow(post)));
    }

    protected void onNotify() {
        reloadPostsList();
    }

    @Override
    public void onStop() {
        // Hides the soft keyboard for this fragment's view before the superclass onStop runs.
        DeviceHelper.hideKeyboard(getActivity(), getView());
        super.onStop();
    }

    @NonNull
    public ConversationRowInfo preCalculateRow(Map<String, Object> model) {
        // Wraps the raw map in RenderValues for the calculator. It runs on whichever thread calls
        // it, which is a computation thread in both display paths.
        RenderValues renderValues = new RenderValues(model);

        return getRowInfoCalculator().preCalculateRow(renderValues);
    }

    public void reloadPostsList() {
        // Reloads the full source and replaces the list. A failed load shows an error dialog, and
        // a null result leaves the current rows unchanged.
        getNavDoc().getSourceLoader().loadSource(new SourceConsumer() {
            @Override
            public void onError() {
                ErrorUiNotifier.showDialog(1280, "conversation_nav.load_messages_failed");
            }

            @Override
            public void onSourceLoaded(List<Map<String, Object>> source) {
                if (source != null) {
                    displayPosts(Observable.fromIterable(source));
                }
            }
        });
    }

    @Override
    public void setNavMenu() {
        // Uses the same icon layout, ripple background and theme tint as the details screen's Save
        // item, but with the info icon.
        if (hasDetailsScreen()) {
            MenuItem detailsMenuItem = getFragmentToolbar().getMenu().add(Menu.NONE, 0, Menu.NONE, "Details");

            View menuItem = LayoutInflater.from(getContext()).inflate(R.layout.navigation_menu_item, null);
            ImageView menuItemImageView = (ImageView) menuItem.findViewById(R.id.navIcon);

            final TypedValue outValue = new TypedValue();
            CoreFragment.mApp.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
            menuItem.setBackgroundResource(outValue.resourceId);
            menuItemImageView.setColorFilter(ThemeHelper.getInstance().parseColor(
                    getNavThemeDirectives().path("navigation_bar").path("title").path("font_color").asText(),
                    Color.WHITE
            ), PorterDuff.Mode.SRC_ATOP);
            menuItemImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_info));
            detailsMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            detailsMenuItem.setActionView(menuItem);
            detailsMenuItem.getActionView().setOnClickListener(v -> {
                openConversationDetails();
            });
        }
    }

    @Override
    public void setTitle() {
        // Uses the chat name when it is not blank; otherwise falls back to the superclass title.
        if (!StringUtils.isBlank(getNavDoc().getChatName())) {
            setTitle(getNavDoc().getChatName());
        } else {
            super.setTitle();
        }
    }

    @Override
    public ConversationFragmentView getNavView() {
        return super.getNavView();
    }

    /**
     * Does nothing here; list reloads go through onNotify.
     */
    @Override
    protected void onReloadTriggered() {}
}
