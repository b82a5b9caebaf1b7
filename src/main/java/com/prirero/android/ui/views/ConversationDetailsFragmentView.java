package com.prirero.android.ui.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Strings;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.AsExecutors;
import com.prirero.android.appscripts.core.EmptyOnScriptExecutedCallback;
import com.prirero.android.fragments.ConversationDetailsNavFragment;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.StringUtils;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.Recipient;
import com.prirero.android.models.ds.SourceConsumer;
import com.prirero.android.models.ds.SourceLoader;
import com.prirero.android.models.navdoc.MessageNavDoc;
import com.prirero.android.models.navdoc.MessageNavDoc.ConversationDetails;
import com.prirero.android.models.navdoc.MessageNavDoc.ParticipantDetails;
import com.prirero.android.tasks.SearchExecutor;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Shows a conversation's name, members and add-participant field; every change is sent as an app
 * script run with the conversation id attached.
 */
public class ConversationDetailsFragmentView extends NavFragmentView<MessageNavDoc, ConversationDetailsNavFragment> {

		private final ConversationDetailsViewHolder viewHolder;
		private ArrayAdapter<Recipient> recipientAdapter;
		private SearchExecutor currentTask;

		/**
		 * Participants keyed by id, built lazily from conversationDetails and reset to null on
		 * reload so the next read rebuilds it.
		 */
		private HashMap<String, ParticipantDetails> currentParticipants;

		public static final int MENU_KICK_ID = 1;
		//I18N keys
		public static final String I18N_KICK_PAX = "conversation_nav.details.kick_participant";
		public static final String I18N_ADD_PAX = "conversation_nav.details.add_participants";
		public static final String I18N_MEMBERS = "conversation_nav.details.members";
		private Callbacks listener;
		private ConversationDetails conversationDetails;
		private String lastServerSearch;

		public ConversationDetailsFragmentView(ConversationDetailsNavFragment fragment, MessageNavDoc navDoc, View view) {
				super(fragment, navDoc, view);
				viewHolder = new ConversationDetailsViewHolder(view);
				setupViews();
		}

		@Override
		@SuppressLint("CheckResult")
		public void setupViews() {
				// set static data into UI elements
				viewHolder.rename.setHint(trHelper.findBundled("conversation_nav.details.rename_hint"));
				viewHolder.rename.setContentDescription(getFragment().getString(R.string.rename_conversation_description));
				viewHolder.rename.setText(getNavDoc().getChatName());
				viewHolder.rename.setTextStateListener(new PrireRoEditText.TextStateCallbacks() {
						@Override
						public void onTextModified() {
								if (null != listener)
										listener.onChatNameStateChanged(true);
						}

						@Override
						public void onTextUnchanged() {
								if (null != listener)
										listener.onChatNameStateChanged(false);
						}
				});

				// autocomplete for add user
				recipientAdapter = new ArrayAdapter(getNavFragment().getPrireRoActivity(), R.layout.autocomplete_row, R.id.text);
				// A threshold of 1 lets the suggestion list open after a single typed character.
				viewHolder.add.setThreshold(1);
				viewHolder.add.setAdapter(recipientAdapter);
				viewHolder.add.setHint(trHelper.findBundled(I18N_ADD_PAX));
				viewHolder.add.setDropDownAnchor(viewHolder.add.getId());
				viewHolder.add.setOnItemClickListener((parent, itemView, position, id) -> {
						Recipient recipient = (Recipient) parent.getItemAtPosition(position);
						addParticipant(recipient.getId());
						viewHolder.add.setText("");
				});

				// Either the whole audience is loaded once up front, or the server is queried as
				// the user types.
				if (!getNavDoc().isSearchOnDemand()) {
						loadTargetAudience();
				} else {
						// Empty input is dropped and typing is debounced by one second, so a burst
						// of keystrokes makes one search; results are skipped once the fragment is
						// detached or no longer added.
						RxTextView.textChanges
								(viewHolder.add.getEditText())
								.filter(input -> !TextUtils.isEmpty(input))
								.debounce(1, TimeUnit.SECONDS)
								.filter(input -> ((ConversationDetailsNavFragment) getNavFragment()).isAdded() && !((ConversationDetailsNavFragment) getNavFragment()).isDetached())
								.observeOn(AndroidSchedulers.mainThread())
								.map(CharSequence::toString)
								.subscribe(this::performSearchOnServer);
				}

				viewHolder.leave.setOnClickListener(view -> {
						final AlertDialog.Builder builder = new AlertDialog.Builder(getFragment().getPrireRoActivity());
						builder.setTitle(trHelper.findBundled("conversation_nav.leaving_alert.title"));
						builder.setMessage(trHelper.findBundled("conversation_nav.leaving_alert.message"));
						builder.setNegativeButton(trHelper.findBundled("general.dismiss"), null);
						builder.setPositiveButton(
								trHelper.findBundled("conversation_nav.details.leave"),
								(dialog, which) -> leaveConversation()
						);
						builder.show();
				});

				viewHolder.membersLabel.setText(trHelper.find(I18N_MEMBERS));
				// Rows are cleared first because setupViews runs again each time details load;
				// without this, members would be listed twice.
				viewHolder.participantsContainer.removeAllViews();
				if (getCurrentParticipants() != null) {
						viewHolder.membersCount.setText(String.valueOf(getCurrentParticipants().size()));
						ViewGroup container = viewHolder.participantsContainer;
						for (int i = 0; i < getCurrentParticipants().size(); i++) {
								// Builds a fresh key array on every pass; the index only stays
								// stable because the map is not changed inside the loop.
								String paxId = (String) getCurrentParticipants().keySet().toArray()[i];
								String paxName = getCurrentParticipants().get(paxId).getFullName();
								PrireRoConversationPersonLayout rowLayout = new PrireRoConversationPersonLayout(viewHolder.getView().getContext());
								rowLayout.setName(paxName);

								if (!Strings.isNullOrEmpty(getCurrentParticipants().get(paxId).getDescription())) {
										rowLayout.setDescription(getCurrentParticipants().get(paxId).getDescription());
								}
								rowLayout.setOnClickListener(v -> viewProfile(paxId));
								displayPaxIcon(rowLayout.getAvatarImageView(), paxId);

								// do we need to draw the divider?
								rowLayout.setDividerVisibility(i < getCurrentParticipants().size() - 1);

								// The kick menu is added only for admins, and never on the current
								// user's own row.
								if (canKickUsers() && !paxId.equalsIgnoreCase(PrireRoApplication.getInstance().getActiveEvent().getPersonId())) {
										final PopupMenu menu = new PopupMenu(viewHolder.getView().getContext(), rowLayout.getOverflowView());
										final Menu popup = menu.getMenu();
										popup.add(0, MENU_KICK_ID, 0, trHelper.find(I18N_KICK_PAX));
										menu.setOnMenuItemClickListener(item -> {
												if (item.getItemId() == MENU_KICK_ID) {
														showKickParticipantAlertDialog(paxName, paxId);
														return true;
												}
												return false;
										});
										rowLayout.setOverflowMenu(menu);
								}
								container.addView(rowLayout);
						}
				} else {
						viewHolder.membersCount.setText(String.valueOf(0));
				}
		}

		@Override
		public ConversationDetailsViewHolder getViewHolder() {
				return viewHolder;
		}

		/**
		 * Returns null until details have loaded or when they carry no participant list, so
		 * callers must check for null.
		 */
		public HashMap<String, ParticipantDetails> getCurrentParticipants() {
				if (conversationDetails == null)
						return null;

				if (conversationDetails.getParticipants() == null)
						return null;

				// The map is built only once; later edits to conversationDetails are not picked up
				// until onReloadTriggered clears it.
				if (currentParticipants == null) {
						currentParticipants = new HashMap<>();
						for (ParticipantDetails participant : conversationDetails.getParticipants()) {
								currentParticipants.put(participant.getId(), participant);
						}
				}
				return currentParticipants;
		}

		public class ConversationDetailsViewHolder extends NavFragmentViewHolder {
				public PrireRoEditText rename;
				public PrireRoEditText add;
				PrireRoButton leave;
				private TextView membersLabel;
				private TextView membersCount;
				private LinearLayout participantsContainer;

				public ConversationDetailsViewHolder(View view) {
						super(view);
						rename = (PrireRoEditText) view.findViewById(R.id.rename);
						add = (PrireRoEditText) view.findViewById(R.id.addParticipant);
						leave = (PrireRoButton) view.findViewById(R.id.leave);
						membersLabel = (TextView) view.findViewById(R.id.membersLabel);
						membersCount = (TextView) view.findViewById(R.id.membersCount);
						participantsContainer = (LinearLayout) view.findViewById(R.id.participantsContainer);
				}
		}

		@SuppressLint("CheckResult")
		public void loadDetails() {
				// Results are applied only while the fragment is active, so a late response does
				// not redraw a view that has gone away.
				if (getNavDoc().getDetails() != null) {
						SourceLoader.forDataSource(getNavDoc().getDetails().getDataSource(), getNavDoc().getDetails().getId())
								.load(new TypeReference<ConversationDetails>() {
								})
								.subscribeOn(Schedulers.io())
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(details -> {
										if (getNavFragment().isActive()) {
												conversationDetails = details;
												setupViews();
										}
								}, Timber::e);
				}
		}

		/**
		 * Load a target audience for this messaging view asynch
		 */
		protected void loadTargetAudience() {
				String myId = PrireRoApplication.getInstance().getActiveEvent().getActivatedPerson().getId();
				getNavDoc().getParticipantList().getSourceLoader().loadSource(new DetailsSourceConsumer(myId));
		}

		/**
		 * Replaces the suggestions, leaving out the user with the given id and anyone already in
		 * the conversation. Before participants have loaded, only the user with the given id is
		 * left out.
		 */
		public void populateRecipients(String id, List<Map<String, Object>> recipientsList) {

				recipientAdapter.clear();
				HashMap<String, ParticipantDetails> participants = getCurrentParticipants();
				for (Map<String, Object> recipientObject : recipientsList) {
						Recipient recipient = new Recipient(recipientObject, getNavDoc().getParticipantList().getMustacheTemplates());
						// remove the currently logged in user and all current participants
						if (!id.equals(recipient.getId()) && (participants == null || !participants.containsKey(recipient.getId())))
								recipientAdapter.add(recipient);
				}
		}

		private class DetailsSourceConsumer implements SourceConsumer {

				final String myId;

				private DetailsSourceConsumer(String myId) {
						this.myId = myId;
				}

				@Override
				public void onSourceLoaded(List originalData) {
						List<Map<String, Object>> data = (List<Map<String, Object>>) originalData;
						populateRecipients(myId, data);
				}
		}

		/**
		 * Clearing the cache before loading makes the new participant list rebuild the map and the
		 * rows.
		 */
		public void onReloadTriggered() {
				currentParticipants = null;
				loadDetails();
		}

		//
		// Helpers
		//

		public void performSearchOnServer(String value) {
				if (TextUtils.isEmpty(value))
						return;

				// A search still running is cancelled before anything else, so only the newest
				// query can fill the adapter.
				if (currentTask != null) {
						currentTask.cancel(true);
						currentTask = null;
				}

				// Skips the request when the input contains the last completed query, for example
				// "anna" after "ann", so the earlier server results are kept.
				if (StringUtils.contains(value, lastServerSearch)) {
						return;
				}

				// Cleared until the new search finishes, so a cancelled search does not count as
				// done.
				lastServerSearch = null;

				currentTask = new SearchExecutor(getNavDoc().getParticipantList().getDataSource()) {
						@Override
						protected void onDone(List<Map<String, Object>> response) {
								recipientAdapter.clear();
								for (Map<String, Object> recipientObject : response) {
										Recipient recipient = new Recipient(recipientObject, getNavDoc().getParticipantList().getMustacheTemplates());
										// When participants are not loaded yet, no results are
										// added at all.
										if (getCurrentParticipants() != null && !getCurrentParticipants().containsKey(recipient.getId()))
												recipientAdapter.add(recipient);
								}
								recipientAdapter.notifyDataSetChanged();

								// Filtering with a null constraint brings back every row, and the
								// drop-down opens only after the filter has finished.
								recipientAdapter.getFilter().filter(null, count -> viewHolder.add.showDropDown());
								lastServerSearch = value;
						}
				};
				currentTask.execute(value);
		}

		/**
		 * The letter icon is shown right away; the remote image replaces it when it arrives, drawn
		 * as a circle.
		 */
		private void displayPaxIcon(final ImageView profilePic, String paxId) {
				Drawable drawable = getPaxLetterDrawable(paxId);
				profilePic.setImageDrawable(drawable);

				final ImageLoader imageLoader = ImageLoader.getInstance();
				String oldImageUrl = imageLoader.getLoadingUriForView(profilePic);
				String imageUrl = getCurrentParticipants().get(paxId).getImageUrl();

				// Loading starts only when the URL differs from the one already loading into this
				// view, with case ignored, so a redraw does not restart the same download.
				if (imageUrl != null && (oldImageUrl == null || !oldImageUrl.equalsIgnoreCase(imageUrl))) {
						imageLoader.cancelDisplayTask(profilePic);
						imageLoader.displayImage(imageUrl, profilePic,
								new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
										public void onLoadingStarted(String url, View view) {

										}

										public void onLoadingFailed(String url, View view, FailReason failReason) {
												/**
												 * The view will just show letter icon
												 */
										}

										public void onLoadingComplete(String url, View view, Bitmap loadedImage) {
												RoundedBitmapDrawable roundedBitmapDrawable =
														RoundedBitmapDrawableFactory.create(PrireRoApplication.getInstance().getResources(), loadedImage);
												roundedBitmapDrawable.setCircular(true);
												profilePic.setImageDrawable(roundedBitmapDrawable);

										}

										public void onLoadingCancelled(String url, View view) {

										}
								});
				}
		}

		/**
		 * Returns null for an id that is not a participant. Uses the first character of the full
		 * name, so an empty name would throw.
		 */
		private TextDrawable getPaxLetterDrawable(String id) {
				final int color = ColorGenerator.MATERIAL.getColor(id);
				String letter;
				if (getCurrentParticipants().get(id) == null)
						return null;
				letter = getCurrentParticipants().get(id).getFullName().substring(0, 1);
				return TextDrawable.builder().buildRound(letter, color);
		}

		/**
		 * The name is sent to the server, then written back so the edit field takes it as its new
		 * unchanged state.
		 */
		public void saveDetails() {
				String chatName = viewHolder.rename.getText();
				renameChatRoom(chatName);
				viewHolder.rename.setText(chatName);
				DeviceHelper.hideKeyboard(viewHolder.rename.getContext(), viewHolder.rename);
				viewHolder.rename.clearFocus();
		}

		//
		// Server calls
		//

		private void renameChatRoom(String newName) {
				getNavDoc().setChatName(newName);
				executeAs(getNavDoc().getActions().getRenameChatRoom(), "chat_name", newName);
		}

		private void leaveConversation() {
				callParticipantInteractions("leave_conversation", CoreFragmentView.mApp.getActiveEvent().getPersonId());
		}

		private void viewProfile(String userId) {
				callParticipantInteractions("view_profile", userId);
		}

		private void kickParticipant(final String id) {
				// A single id is wrapped in a list because the script takes a list for both kick
				// and add.
				kickParticipants(new ArrayList<>(Collections.singleton(id)));
		}

		private void kickParticipants(final ArrayList<String> ids) {
				callParticipantInteractions("kick_participant", ids);
		}

		private void addParticipant(String id) {
				addParticipants(new ArrayList<>(Collections.singleton(id)));
		}

		private void addParticipants(final ArrayList<String> ids) {
				callParticipantInteractions("add_participant", ids);
		}

		private void callParticipantInteractions(String methodKey, Object value) {
				executeAs(getNavDoc().getActions().getParticipantInteractions(), methodKey, value);
		}

		/**
		 * Params from the script definition are copied first, so conversation_id and the given key
		 * override any entries with the same names.
		 */
		private void executeAs(final AppScriptInfo appScriptInfo, String paramKey, Object paramValue) {
				// Always include the conversation ID!
				HashMap<String, Object> params = new HashMap<>();
				params.put("conversation_id", getNavFragment().getConversationId());
				params.put(paramKey, paramValue);

				final AsExecutor asExecutor = AsExecutors.getAsExecutor();
				try {

						final Map<String, Object> executeAppscriptParams = new HashMap<>();
						if (appScriptInfo.getParams() != null)
								executeAppscriptParams.putAll(appScriptInfo.getParams());
						executeAppscriptParams.putAll(params);

						asExecutor.runScript(
								AppScripts.INSTANCE.getJsSourceCode(appScriptInfo.getJsPath()),
								executeAppscriptParams,
								appScriptInfo.getJsPath(),
								new EmptyOnScriptExecutedCallback(appScriptInfo.getJsPath())
						);

				} catch (IOException e) {
						Timber.e(e);
				}

		}

		public void setListener(Callbacks listener) {
				this.listener = listener;
		}

		//
		// MENUs and permissions
		//

		private boolean canKickUsers() {
				return ((MessageNavDoc) getNavDoc()).getAdminPidList().contains(PrireRoApplication.getInstance().getActiveEvent().getPersonId());
		}

		private void showKickParticipantAlertDialog(String paxName, final String id) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(getFragment().getPrireRoActivity());
				final String message = trHelper.findBundled("conversation_nav.kick_participant_alert.message");
				// Puts the participant's name where the translated message has the "{0}"
				// placeholder.
				builder.setMessage(message.replace("{0}", paxName));
				builder.setNegativeButton(trHelper.findBundled("general.dismiss"), null);
				builder.setPositiveButton(
						trHelper.findBundled("conversation_nav.details.remove"),
						(dialog, which) -> kickParticipant(id)
				);
				builder.show();
		}

		/**
		 * Callbacks for various events happening in the UI
		 */
		public interface Callbacks {

				/**
				 * Whether the chatname is modified or not
				 *
				 * @param modified Is it modified
				 */
				void onChatNameStateChanged(boolean modified);
		}

}
