/*
 * Shows a bottom sheet listing the user's accounts and installed events, read from the cached
 * MeDoc, each row with a delete button. An account is removed after an AlertDialog confirmation:
 * the row is dropped and the listener is notified. An event delete opens
 * RemoveInstalledEventDialog, remembers the event in eventToRemove, and reports it to the listener
 * only on confirm. The listener's owner then removes the event row through removeEventRowView,
 * which finds it in eventRows. Hiding the sheet, by back press or a tap on the background, pops
 * the fragment back stack.
 */
package com.prirero.android.eventlist.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.prirero.android.R;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.dialogs.RemoveInstalledEventDialog;
import com.prirero.android.fragments.CoreFragment;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.tasks.ActivateByEmailTask;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.Map;

public class AccountsFragment extends CoreFragment implements RemoveInstalledEventDialog.RemoveInstalledEventListener {

	public interface AccountFragmentListener {
		public void onRemoveAccount(MeDoc.AccountType accountType);
		public void onRemoveEvent(PrireRoEvent prireRoEvent);
	}

	Context context;
	private View rootView;
	private LinearLayout contentLayout;
	private LinearLayout eventContentLayout;
	private BottomSheetBehavior bottomSheetBehavior;
	private Toolbar toolbar;
	private PrireRoEvent eventToRemove;
    /**
     * Keyed by event id concatenated with person id, with no separator. createEventLine fills it
     * and removeEventRowView reads it. An event producing the same key replaces the earlier view.
     */
    private Map<String, View> eventRows = new HashMap<>();

	/**
	 * Set through setAccountFragmentListener. onRemoveEventConfirm skips notification while it is
	 * null.
	 */
	private AccountFragmentListener accountFragmentListener;

	final TrHelper trHelper = TrHelper.getInstance();

	/**
	 * Builds one account row. The refresh icon is made visible only for expired email accounts.
	 */
	private View createAccountLine(final MeDoc.AccountType account) {
		LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = vi.inflate(R.layout.row_account, null);
		TextView accountTv = (TextView) view.findViewById(R.id.account);
		ImageView trashIv = (ImageView) view.findViewById(R.id.trash);
		final ImageView refreshIv = (ImageView) view.findViewById(R.id.refresh);
		trashIv.setContentDescription("delete " + account.id);
		trashIv.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray_dark), PorterDuff.Mode.MULTIPLY);
		refreshIv.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray_dark), PorterDuff.Mode.MULTIPLY);

		accountTv.setText(account.id);

		trashIv.setOnClickListener(clickedView -> {
			new AlertDialog.Builder(context)
					.setTitle(trHelper.findBundled("account.deletion.title"))
					.setMessage(trHelper.findBundled("account.deletion.text"))
					.setPositiveButton(trHelper.findBundled("account.deletion.delete"),
							(dialog, which) -> {
								// The row leaves the list before the listener is told, so the UI
								// updates even if the listener does nothing.
								contentLayout.removeView(view);
								accountFragmentListener.onRemoveAccount(account);
							}
					)
					.setNegativeButton(trHelper.findBundled("account.deletion.cancel"), null)
					.show();
		});
		refreshIv.setOnClickListener(clickedView -> {
			// Hides the icon as soon as it is tapped. Nothing in this class makes it visible
			// again.
			refreshIv.setVisibility(View.GONE);
			new ActivateByEmailTask(){
				@Override
				protected void onSuccess(String accountId) {
					// The dialog only informs the user. Its button's empty listener just lets the
					// dialog close.
					new AlertDialog.Builder(context)
							.setTitle(trHelper.findBundled("account.refresh.title"))
							.setMessage(trHelper.findBundled("account.refresh.text"))
							.setPositiveButton(trHelper.findBundled("account.refresh.button"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {}
									}
							).show();
				}
			}.execute(account.id, false, 0);
		});
		if (account.getType() == MeDoc.AccountType.Type.Email && account.expired) {
			refreshIv.setVisibility(View.VISIBLE);
		}
		return view;
	}

	private View createEventLine(PrireRoEvent event) {
		LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = vi.inflate(R.layout.row_account_event, null);
		TextView eventNameTv = (TextView) view.findViewById(R.id.event_name);
		final TextView sizeInfoTv = (TextView) view.findViewById(R.id.info);
		final TextView sizeInfo2Tv = (TextView) view.findViewById(R.id.info2);
		ImageView trashEvent = (ImageView) view.findViewById(R.id.trash);
		trashEvent.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray_dark), PorterDuff.Mode.MULTIPLY);

		String eventId = event.getEventId();
		// The event id is the fallback name, replaced by the description's title in the system
		// language when a title exists.
		String eventName = eventId;
		if (event.getEventDescription().containsKey("title")) {
			eventName = TrHelper.getInstance().findWithSystemLanguage("title", event.getEventDescription());
		}
		eventNameTv.setText(eventName);

		// Reads the size off the main thread and writes the text in onSuccess. For example, a db
		// size of 12 and an attachment size of 30 show as "Size on disk: 42Mb".
		new SimpleTask() {
			PrireRoEvent.EventSize eventSize;

			@Override
			protected void doInBackground() {
				eventSize = event.getEventSize();
			}

			@Override
			protected void onSuccess() {
				long totalSize = eventSize.dbSize + eventSize.attachmentSize;
				if (sizeInfoTv != null) {
			    	sizeInfoTv.setText("Size on disk: " + totalSize + "Mb");
				}
				if (sizeInfo2Tv != null) {
					sizeInfo2Tv.setText("Attachments: " + eventSize.attachmentSize + "Mb");
				}
			}
		}.execute();

		trashEvent.setOnClickListener(clickedView -> {
			// Stored in a field because the dialog's confirm callback carries no event. Only the
			// last tapped event is kept.
			eventToRemove = event;
			RemoveInstalledEventDialog dialog = new RemoveInstalledEventDialog();
			dialog.setListener(AccountsFragment.this);
			dialog.show(getFragmentManager(), "remove_installed_event_dialog");
		});

		// Tapping the first size line toggles the attachment line between shown and gone.
		sizeInfoTv.setOnClickListener(v -> {
			if (sizeInfo2Tv.getVisibility() == View.GONE) {
				sizeInfo2Tv.setVisibility(View.VISIBLE);
			} else {
				sizeInfo2Tv.setVisibility(View.GONE);
			}
		});

		eventRows.put(event.getEventId() + event.getPersonId(), view);

		return view;
	}

	@Override
	public boolean onBackPressed() {
		// Back hides the sheet instead of closing directly. The HIDDEN state callback then pops
		// the back stack, and returning true marks the press as handled.
		bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setOwnToolbar(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_accounts, container, false);
		context = getActivity();

		this.bottomSheetBehavior = BottomSheetBehavior.from(rootView.findViewById(R.id.bottom_sheet_layout));
		this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
		this.bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

			@Override
			public void onStateChanged(@NonNull View bottomSheet, int newState) {
				if (newState == BottomSheetBehavior.STATE_HIDDEN) {
					// The pop is passed to AppHelper.onActivityVisible instead of calling the
					// fragment manager here.
					AppHelper.INSTANCE.onActivityVisible(fragmentManager -> fragmentManager.popBackStack());
				}
			}

			@Override
			public void onSlide(@NonNull View bottomSheet, float slideOffset) { }
		});
		// The sheet starts hidden and is collapsed after 200 ms, so it appears as an animated
		// slide-in rather than already open.
		rootView.postDelayed(new Runnable() {
			@Override
			public void run() {
				bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
			}
		}, 200);

		rootView.findViewById(R.id.bottom_sheet_layout).setVisibility(View.VISIBLE);

		TextView title = (TextView)rootView.findViewById(R.id.title);
		title.setText(TrHelper.getInstance().findBundled("accounts.title"));

		TextView installedTitle = (TextView)rootView.findViewById(R.id.installed_title);
		installedTitle.setText(TrHelper.getInstance().findBundled("accounts.installed_title"));

		View background = rootView.findViewById(R.id.background);
		background.setOnClickListener(v -> bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN));

		contentLayout = (LinearLayout) rootView.findViewById(R.id.content);

		eventContentLayout = (LinearLayout) rootView.findViewById(R.id.event_content);

		toolbar = (Toolbar) rootView.findViewById(R.id.account_toolbar);

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Rows are built from the cached document and appear in the iteration order of its account
		// and event maps.
		MeDoc meDoc = MeDoc.getCachedMeDocument();
		for (Map.Entry<String, MeDoc.AccountType> entry : meDoc.getAccounts().entrySet()) {
			View line = createAccountLine(entry.getValue());
			contentLayout.addView(line);
		}

		for (PrireRoEvent installedEvent : meDoc.getEvents().values()) {
			View line = createEventLine(installedEvent);
			eventContentLayout.addView(line);
		}

		themeBranding();

		return rootView;
	}

	private void themeBranding() {
		// Applies the "eventslist_nav" style to the activity views and the toolbar each time the
		// container theme emits, switching to the main thread before touching views.
		mThemeHelper.getContainerTheme()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(eventTheme -> {
					JsonNode navStyle = eventTheme.getNav("eventslist_nav");
					getPrireRoActivity().themeViews(navStyle);
					Themer.themeToolbar("status_bar", toolbar, navStyle);
				});
	}

	public void setAccountFragmentListener(AccountFragmentListener listener) {
		this.accountFragmentListener = listener;
	}

	@Override
	public void onRemoveEventConfirm() {
		if (accountFragmentListener != null) {
			accountFragmentListener.onRemoveEvent(eventToRemove);
		}
	}

	@Override
	public void onRemoveEventCancel() {}

	@Override
	public void onStart() {
		super.onStart();
		registerBackPressedListener();
	}
	
	/**
	 * Does nothing when the event has no recorded row or its row is already detached from a
	 * parent.
	 */
	public void removeEventRowView(PrireRoEvent event) {
		View eventRowForRemoval = eventRows.get(event.getEventId() + event.getPersonId());
		if (eventRowForRemoval == null || eventRowForRemoval.getParent() == null) {
			return;
		}

		ViewGroup viewGroup = (ViewGroup) eventRowForRemoval.getParent();
		viewGroup.removeView(eventRowForRemoval);
	}
}
