/*
 * Shows a conversation's messages in a RecyclerView with a reply field under it. The constructor
 * writes the conversation version into the data source's params before anything loads. setupViews
 * sets the reply hint, toggles the send button with the text, and applies theming. setAdapter must
 * run before addProcessedMessageDoc, which appends a message and scrolls to the end.
 */
package com.prirero.android.ui.views;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.adapters.recyclerviews.ConversationAdapter;
import com.prirero.android.fragments.ConversationNavFragment;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.navdoc.MessageNavDoc;
import com.prirero.android.ui.inflaters.rowinfo.ConversationRowInfo;

public class ConversationFragmentView extends NavFragmentView<MessageNavDoc, ConversationNavFragment>
		implements MessagingView {
		/**
		 * Name and value of the params entry that the constructor writes into the data source.
		 */
		public static final String DATA_SOURCE_VERSION_KEY = "version";
		public static final int CONVERSATION_VERSION = 3;
		private ConversationViewHolder holder;
		private ConversationAdapter adapter;

		public ConversationFragmentView(@NonNull final ConversationNavFragment navFragment, MessageNavDoc navDoc, View view) {
				super(navFragment, navDoc, view);

				this.holder = new ConversationViewHolder(view);

				updateDataSourceParams();
		}

		private void updateDataSourceParams() {
				getNavDoc().getDataSource().getParams().put(DATA_SOURCE_VERSION_KEY, CONVERSATION_VERSION);
		}

		@Override
		public void setupViews() {
				holder.actionEditText.setHint(trHelper.find("wv.mail.write_a_reply"));
				holder.actionEditText.addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

						}

						@Override
						public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
								// Hides the send button while the field is empty.
								holder.actionEditText.setButtonEnabled(charSequence.length() > 0);
						}

						@Override
						public void afterTextChanged(Editable editable) {

						}
				});
				setupToolBar();
				themeViews();
		}

		@Override
		protected void themeViews() {
				super.themeViews();
				themeToolBar();

				JsonNode navThemeDirectives = getNavThemeDirectives();
				// The list is themed from the nav theme directives under the "list" key.
				Themer.themeRecyclerView("list", holder.listView, navThemeDirectives, false);
		}

		@Override
		public void reThemeViews() {
				super.reThemeViews();
		}

		public void setOnMessageSendListener(ActionEditTextView.Callbacks listener) {
				holder.actionEditText.setListener(listener);
		}

		@Override
		@NonNull
		public String getUserInputForSending() {
				// The field is cleared as soon as the text is read, so it is already empty if
				// sending later fails; a null text comes back as an empty string.
				String message = holder.actionEditText.getText();
				holder.actionEditText.setText("");
				return (message != null) ? message : "";
		}

		@Override
		public void notifyMessageSendError(Throwable error) {
				// Runs MessagingView's default handling first, then shows an error dialog with the
				// send failure text.
				MessagingView.super.notifyMessageSendError(error);
				ErrorUiNotifier.showDialog(1282, "conversation_nav.send_message_failed");
		}

		public class ConversationViewHolder extends NavFragmentViewHolder {
				protected final RecyclerView listView;
				protected final ImageView image;
				protected final ActionEditTextView actionEditText;
				protected final LinearLayoutManager layoutManager;

				public ConversationViewHolder(View view) {
						super(view);
						listView = (RecyclerView) view.findViewById(R.id.list);
						image = (ImageView) view.findViewById(R.id.image);
						actionEditText = (ActionEditTextView) view.findViewById(R.id.action_edit_text);

						LinearLayoutManager lm = new LinearLayoutManager(view.getContext());
						// Stacking from the end keeps a short conversation at the bottom, next to
						// the reply field.
						lm.setStackFromEnd(true);
						layoutManager = lm;
						listView.setLayoutManager(layoutManager);
				}

				public LinearLayoutManager getLayoutManager() {
						return layoutManager;
				}
		}

		@Override
		public ConversationViewHolder getViewHolder() {
				return holder;
		}

		public void setAdapter(ConversationAdapter adapter) {
				this.adapter = adapter;
				holder.listView.setAdapter(adapter);
		}

		public void addProcessedMessageDoc(ConversationRowInfo rowInfo) {
				adapter.addMessage(rowInfo);
				// Passes the item count, one past the last index; with 5 messages the position is
				// 5.
				scrollTo(adapter.getItemCount());
		}

		public void scrollTo(int position) {
				// A position of zero, meaning an empty list, causes no scroll.
				if (position > 0)
						holder.listView.smoothScrollToPosition(position);
		}
}
