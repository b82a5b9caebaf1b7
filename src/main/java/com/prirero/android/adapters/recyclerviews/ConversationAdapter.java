package com.prirero.android.adapters.recyclerviews;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.annimon.stream.IntStream;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appscripts.core.AsExecutors;
import com.prirero.android.helpers.StringUtils;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.navdoc.MessageNavDoc;
import com.prirero.android.ui.inflaters.rowinfo.ConversationRowInfo;
import com.prirero.android.utils.ScreenUtils;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Adapter for a chat thread, with rows kept in ascending timestampSeconds order by addMessage.
 * Rows not owned by this person are shown with the sender's name from participantsPidAndNames.
 */
public class ConversationAdapter extends RecyclerModelAdapter<MessageNavDoc, ConversationAdapter.ConversationViewHolder, ConversationRowInfo> {
    public static final String READ_VALUE = "read";
    public static final String UNREAD_VALUE = "unread";

    protected static final String TAG = "ConversationAdapter";

    private static String UNREAD = "unread";
    private static String IN_PROGRESS = "in_progress";

    private final Map<String, String> participantsPidAndNames;
    private final String myPid;
    private String SENDING_KEY = "newmessage_nav.sending";

    public ConversationAdapter(MessageNavDoc messageNavDoc, Map<String, String> participantsPidAndNames){
        super(messageNavDoc);
        this.myPid = PrireRoApplication.getInstance().getActiveEvent().getActivatedPerson().getId();
        this.participantsPidAndNames = participantsPidAndNames;
    }

    /**
     * Messages with a null or empty id are dropped. A message whose id is already present replaces
     * that row in place instead of being added twice.
     */
    public void addMessage(final ConversationRowInfo message){
        if (Strings.isNullOrEmpty(message.id))
            return;

        final int existingIndex = IntStream.range(0, list.size())
                .filter(i -> list.get(i).id.equals(message.id))
                .findFirst()
                .orElse(-1);

        if (existingIndex != -1) {
            replaceItem(message, existingIndex);
        } else {
            // Inserts before the first row with a strictly later timestamp, so a message with the
            // same timestamp as existing rows goes after them. When none is later, index is
            // list.size() and the message is appended.
            final int index = IntStream.range(0, list.size())
                    .filter(i -> list.get(i).timestampSeconds > message.timestampSeconds)
                    .findFirst()
                    .orElse(list.size());

            addItem(index, message);
        }
    }

    /**
     * Throws IllegalStateException on an empty adapter, because replying needs a previous message
     * to refer to.
     */
    public ConversationRowInfo getLastItem() {
        if (isEmpty()){
            throw new IllegalStateException("Previous message is required to reply!");
        }
        return getItem(getLastPosition());
    }

    @NonNull
    @Override
    public ConversationViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_conversation, parent, false);
        return new ConversationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ConversationViewHolder holder, final int position) {
        ConversationRowInfo value = list.get(position);
        // Empty ConversationRowInfo objects stand in for the neighbours of the first and last
        // rows. This relies on their fpOwner and time defaults for the comparisons in setupViews
        // and themeView.
        ConversationRowInfo previousValue = position != 0? list.get(position - 1) : new ConversationRowInfo();
        ConversationRowInfo nextValue = position != getLastPosition()? list.get(position + 1) : new ConversationRowInfo();

        setupViews(holder, value, previousValue, nextValue);
        // A row starts a new visual group when the owner changes or when either it or the row
        // above is a notification. Such rows get the larger top margin.
        themeView(holder, value, !value.fpOwner.equals(previousValue.fpOwner) || isNotification(value) || isNotification(previousValue));
    }

    public Resources getResources(ConversationViewHolder holder){
        return holder.itemView.getContext().getResources();
    }

    /**
     * Unread rows are handed to markAsRead on an io thread; the returned Disposable is not kept.
     * Marking sets the row status to in_progress, so a later rebind of the same object does not
     * send a second request.
     */
    @SuppressLint("CheckResult")
    public void setupViews(final ConversationViewHolder messageViewHolder, final ConversationRowInfo value, final ConversationRowInfo previousValue, final ConversationRowInfo nextValue) {
        Single.just(value)
                .subscribeOn(Schedulers.io())
                .filter(messageViewState -> {
                    return messageViewState.status.equals(UNREAD);
                })
                .subscribe(messageViewState -> {
                    markAsRead(value);
                });
        final boolean messageMine = isMessageMine(value);
        final boolean newOwner = !value.fpOwner.equals(previousValue.fpOwner);
        boolean isNotification = isNotification(value);

        // The sender name is shown only for someone else's ordinary message whose owner has a
        // known name, and only on the first row of a run from that owner. The name is bolded up to
        // its own length, followed by a newline.
        if(!isNotification && !messageMine && participantsPidAndNames.get(value.fpOwner) != null) {
            final SpannableStringBuilder bodyText = new SpannableStringBuilder();
            if (newOwner){
                String author = participantsPidAndNames.get(value.fpOwner);
                bodyText.append(author);
                bodyText.setSpan(new StyleSpan(Typeface.BOLD), 0, author.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                bodyText.append("\n");
            }
            bodyText.append(value.body);
            messageViewHolder.body.setText(bodyText);
        } else if(isDateNotification(value)){
            messageViewHolder.body.setText(value.dateNotification);
        } else if(isSystemNotification(value)){
            messageViewHolder.body.setText(value.systemNotification);
        } else{
            messageViewHolder.body.setText(value.body);
        }

        if(!isNotification) {
            if(!value.sending) {
                messageViewHolder.time.setText(value.time);
            } else {
                // TrHelper.find evidently returns the key itself when no translation exists. In
                // that case the bundled string is used instead.
                String sendingStr = TrHelper.getInstance().find(SENDING_KEY);
                if(sendingStr.equals(SENDING_KEY)) {
                    sendingStr = TrHelper.getInstance().findBundled(SENDING_KEY);
                }
                messageViewHolder.time.setText(sendingStr);
            }
        }
        // The time label is hidden on a row when the next row has the same time text, so only the
        // last row of a same-minute run shows it. Rows still sending and notification rows are
        // excluded from this rule.
        boolean lastInSeries = !Objects.equal(value.time, nextValue.time);
        messageViewHolder.time.setVisibility(isNotification || (!lastInSeries && !value.sending) ? View.GONE : View.VISIBLE);
    }

    /**
     * Lays out and colours one row. The RTL layout direction mirrors the current person's own
     * messages to the right side.
     */
    public void themeView(final ConversationViewHolder viewHolder, final ConversationRowInfo info, final boolean newOwner) {
        super.themeView(viewHolder, info);
        final JsonNode messageRowDirectives = getRowDirectives();

        viewHolder.itemView.setLayoutDirection(isMessageMine(info) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.body.getLayoutParams();
        FrameLayout.LayoutParams rowParams = (FrameLayout.LayoutParams) viewHolder.chatRow.getLayoutParams();
        // 16dp spacing before a new owner or a notification; 8dp between consecutive messages from
        // the same owner.
        int bigMargin = ScreenUtils.pxFromDp(viewHolder.itemView.getContext(), 16);
        int smallMargin = ScreenUtils.pxFromDp(viewHolder.itemView.getContext(), 8);

        if (isNotification(info)){
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            rowParams.topMargin = bigMargin;
            if(isDateNotification(info)){
                // The background is cleared before theming, so a recycled bubble drawable does not
                // remain under a date label.
                viewHolder.body.setBackground(null);
                Themer.themeChatBubble("chat_dates", viewHolder.body, messageRowDirectives);
            } else if(isSystemNotification(info)){
                viewHolder.body.setBackground(getResources(viewHolder).getDrawable(R.drawable.shape_chat_bubble_notification));
                Themer.themeChatBubble("chat_notifications", viewHolder.body, messageRowDirectives);
            }
        }
        else{
            rowParams.topMargin = newOwner? bigMargin : smallMargin;
            // Links are enabled only for chat messages. On own bubbles links are white, on others'
            // bubbles they are black.
            viewHolder.body.setAutoLinkMask(Linkify.ALL);
            if (isMessageMine(info)) {
                viewHolder.body.setBackground(getResources(viewHolder).getDrawable(R.drawable.shape_chat_bubble_mine));
                Themer.themeChatBubble("body", viewHolder.body, messageRowDirectives);
                layoutParams.gravity = Gravity.RIGHT;
                viewHolder.body.setLinkTextColor(0xffffffff);
            } else {
                viewHolder.body.setBackground(getResources(viewHolder).getDrawable(R.drawable.shape_chat_bubble_others));
                Themer.themeOthersChatBubble("body", viewHolder.body, messageRowDirectives);
                layoutParams.gravity = Gravity.LEFT;
                viewHolder.body.setLinkTextColor(0xff000000);
            }
        }
        viewHolder.body.setLayoutParams(layoutParams);
        viewHolder.chatRow.setLayoutParams(rowParams);
        Themer.themeTextView("datetime", viewHolder.time, messageRowDirectives);


        int maxBodyWidth = (int) getResources(viewHolder).getDimension(R.dimen.message_text_width);
        viewHolder.body.setMaxWidth(maxBodyWidth);
    }

    private boolean isMessageMine(ConversationRowInfo value) {
        return myPid.equals(value.fpOwner);
    }

    /**
     * A row is a notification if either notification field is non-blank. A date notification takes
     * precedence over a system one when both are set.
     */
    private boolean isNotification(ConversationRowInfo value) {
        return !StringUtils.isBlank(value.dateNotification) || !StringUtils.isBlank(value.systemNotification);
    }

    private boolean isDateNotification(ConversationRowInfo value) {
        return !StringUtils.isBlank(value.dateNotification);
    }

    private boolean isSystemNotification(ConversationRowInfo value) {
        return !StringUtils.isBlank(value.systemNotification);
    }

    private void markAsRead(final ConversationRowInfo messageViewState) throws IOException {
        messageViewState.status = IN_PROGRESS;
        String parentMail = messageViewState.id;
        String conversationId = messageViewState.conversationId;
        markAsRead(parentMail, conversationId);
    }

    public static class ConversationViewHolder extends ViewHolder {
        public LinearLayout chatRow;
        public TextView body;
        public TextView time;

        ConversationViewHolder(final View view) {
            super(view);
            chatRow = (LinearLayout) view.findViewById(R.id.chat_row);
            body = (TextView) view.findViewById(R.id.body);
            time = (TextView) view.findViewById(R.id.time);
        }
    }

    private void markAsRead(String parentMail, String conversationId) throws IOException {
        Map<String, Object> data = new HashMap<>();
        data.put("parent_mail", parentMail);
        data.put("conversation_id", conversationId);
        runMarkMessageReadAppScript(data);
    }

    /**
     * Does nothing when the nav doc defines no mark-as-read action.
     */
    private void runMarkMessageReadAppScript(Map<String, Object> data) {
        AppScriptInfo markMessageRead = navDoc.getActions().getMarkMessageAsRead();
        if (markMessageRead != null) {
            AsExecutors.getAsExecutor().performScript(markMessageRead, "messageReadInfo", data);
        }
    }
}
