/*
 * Shows the user's installed events and invitations in a grid, with a card for the active event, a
 * debounced search bar, filter controls and toolbar items for accounts, search and a legal
 * document link. A presenter from ViewModelProviders owns the data; once the view exists, the
 * fragment observes its installed-event, invitation, error and action LiveData, and routes each
 * action to the matching View method. Views are bound in onCreateView (initViews, then
 * initAdapter, then initListeners, then setToolbarMenu) before any observer or lifecycle callback
 * uses them. Leaving the list either pops the "events" back stack entry or removes the fullscreen
 * fragment, while installing or switching events hands over to SyncFragment and removes the bottom
 * bar. eventToRemove is shared state: long-clicks and the accounts screen set it, and the removal
 * dialog's confirm callback reads it.
 */
package com.prirero.android.eventlist;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.annimon.stream.Stream;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.common.base.Strings;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.adapters.decoration.SpacingDecoration;
import com.prirero.android.api.PrireRoNode;
import com.prirero.android.bottombar.BottomNavUtils;
import com.prirero.android.dialogs.RemoveInstalledEventDialog;
import com.prirero.android.eventlist.adapter.EventAdapter;
import com.prirero.android.eventlist.data.EventRowInfo;
import com.prirero.android.eventlist.data.EventsData;
import com.prirero.android.eventlist.data.TPLError;
import com.prirero.android.eventlist.fragment.AccountsFragment;
import com.prirero.android.eventlist.view.EventListFilterLayout;
import com.prirero.android.fragments.CoreFragment;
import com.prirero.android.fragments.sync.SyncFragment;
import com.prirero.android.fragments.sync.data.SyncParams;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.legalrequirements.LegalRequirementsManager;
import com.prirero.android.legalrequirements.LegalRequirementsManagerImpl;
import com.prirero.android.legalrequirements.PrireRoPolicyCreator;
import com.prirero.android.legalrequirements.data.LegalRequirement;
import com.prirero.android.legalrequirements.dialog.EventPolicyDialog;
import com.prirero.android.models.InvitationResponse;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.AccessibilityUtils;
import com.prirero.android.utils.ScreenUtils;
import com.prirero.android.utils.analytics.AnalyticManager;
import com.prirero.android.utils.analytics.events.UsageEvent;

import dagger.android.support.AndroidSupportInjection;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import timber.log.Timber;

/**
 * Acts as the presenter's View, as the listener of the removal dialog and as the listener of the
 * accounts screen, so presenter actions, dialog buttons and account removals all call back into
 * this one instance.
 */
public class EventListFragment extends CoreFragment
        implements RemoveInstalledEventDialog.RemoveInstalledEventListener,
        AccountsFragment.AccountFragmentListener,
        EventListContract.View {

    public static final String HIDE_INNER_EVENTS = "hide_inner_events";

    public static final String NEW_ACCOUNT = "new_account";

    /**
     * Milliseconds of quiet typing before a search runs; typing "abc" quickly runs one search for
     * "abc" 250 ms after the last key, not three.
     */
    public static final int SEARCH_DEBOUNCE = 250;

    /**
     * Milliseconds for the search bar to slide and fade, used for both opening and closing.
     */
    public static final int SEARCH_ANIMATION_DURATION = 400;

    /**
     * Built during construction, after the CoreFragment constructor has run, so mApp must already
     * be usable then; icons are cached on disk and fall back to the event placeholder drawable
     * when loading fails.
     */
    private DisplayImageOptions imageOptions = mApp.getImageOptionBuilder()
                                                        .cacheOnDisk(true)
                                                        .showImageOnFail(
                                                                AppCompatResources.getDrawable(mApp, R.drawable.event_placeholder))
                                                        .build();

    /**
     * Filled by AndroidSupportInjection in onAttach, which runs before onCreateView, where
     * initViews first reads translations from it.
     */
    @Inject
    TrHelper trHelper;

    /**
     * Only set when setToolbarMenu finds the list on top of the back stack with a "spotman"
     * fragment present; otherwise it stays null, which is why animateSearch checks it before use.
     */
    private Drawable backButton;

    private EventAdapter adapter;

    private GridLayoutManager layoutManager;

    private TextView noInstanceMessage;

    private EditText searchText;

    private FloatingActionButton addEventButton;

    private RecyclerView recyclerView;

    private CardView currentEventCard;

    private ImageView currentEventIcon;

    private TextView currentEventName;

    private TextView currentEventDates;

    private TextView currentEventLocation;

    private TextView currentEventLabel;

    private LinearLayout currentEventLayout;

    private EventListFilterLayout filterControls;

    private AppBarLayout appBarLayout;

    private FrameLayout searchLayout;

    private View searchBack;

    private ImageView searchClose;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Resting Y of the search bar read at bind time; animateSearch slides the bar back to this
     * value when opening it.
     */
    private float searchLayoutShownY;

    /**
     * Event chosen for removal, set by a long-click on a row or on the current-event card, or by
     * onRemoveEvent; onRemoveEventConfirm reads it later, after the dialog closes.
     */
    private PrireRoEvent eventToRemove;

    /**
     * Set only when the accounts menu item opens the accounts screen; removeEventRow updates it
     * only while it is visible.
     */
    private AccountsFragment accountsFragment;

    private Toolbar toolbar;

    private MenuItem searchButton;

    private MenuItem accountsButton;

    private MenuItem legalButton;

    private EventListContract.Presenter presenter;

    /**
     * An empty value means there is no legal document, and the legal menu item is hidden; init
     * replaces it with the stored link when one exists.
     */
    private String eventListLegalDocumentUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment through ViewModelProviders, so the same presenter instance and
        // its LiveData survive configuration changes.
        presenter = ViewModelProviders.of(this).get(EventListPresenter.class);
        setOwnToolbar(false);
        // Runs here so the legal link is known before onStart decides whether to show the legal
        // button.
        init();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observers are registered only after onCreateView, because their callbacks touch the
        // adapter, the toolbar items and other bound views.
        observeEventListData();
        observeEventsDataError();
        observeEventListActions();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The fragment draws its own toolbar, so the activity's action bar is hidden while the
        // list's menu is built.
        hideActionBar();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateFragmentView(inflater, container, R.layout.fragment_events);

        // Order matters: initAdapter needs recyclerView, and initListeners needs the adapter, the
        // card and the search views bound here.
        initViews(view);
        initAdapter();
        initListeners();

        setToolbarMenu(toolbar);

        if (mApp.getActiveEvent() != null) {
            // Gives screen readers the active event's name for the icon; with no active event the
            // description is left unchanged.
            currentEventIcon.setContentDescription(mApp.getActiveEvent()
                                                       .getEventName());
        }

        // Fills the card from the active event or collapses it, so the header is right before any
        // presenter data arrives.
        showCurrentEvent();

        return view;
    }

    private void initViews(View view) {
        toolbar = view.findViewById(R.id.events_toolbar);
        appBarLayout = view.findViewById(R.id.app_bar_layout);

        searchLayout = view.findViewById(R.id.searchLayout);
        searchLayoutShownY = searchLayout.getY();
        searchBack = view.findViewById(R.id.searchBack);

        searchText = view.findViewById(R.id.searchText);
        // Plain URI-style text input, without the autocorrect-oriented variations of regular text.
        searchText.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
        // Keeps the keyboard from switching to fullscreen or extract mode (for example in
        // landscape) and makes its action key Done; existing IME options are kept by OR-ing the
        // flags.
        searchText.setImeOptions(searchText.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI
                                         | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        searchText.setHint(trHelper.findBundled("eventslist.search.placeholder"));

        searchClose = view.findViewById(R.id.searchClose);

        currentEventLayout = view.findViewById(R.id.llCurrentEvent);
        currentEventLabel = view.findViewById(R.id.currentEventLabel);
        currentEventCard = view.findViewById(R.id.currentEventCard);
        // Called before the card's child views are bound; on tablets the actual resize is posted,
        // so it runs after layout.
        updateCurrentEventWidth();
        currentEventIcon = view.findViewById(R.id.currentEventImage);
        currentEventName = view.findViewById(R.id.currentEventTitle);
        currentEventDates = view.findViewById(R.id.currentEventDates);
        currentEventLocation = view.findViewById(R.id.currentEventLocation);
        filterControls = view.findViewById(R.id.filterControls);

        swipeRefreshLayout = view.findViewById(R.id.event_list_refresh);
        // Pull-to-refresh is disabled; the spinner is driven only by showRefreshingProgress and
        // hideRefreshingProgress.
        swipeRefreshLayout.setEnabled(false);
        recyclerView = view.findViewById(R.id.recycler_view);
        addEventButton = view.findViewById(R.id.event_list_add);

        applyFabThemeColor();

        noInstanceMessage = view.findViewById(R.id.no_instance_error);
        currentEventLabel.setText(trHelper.findWithDefaultLanguageOrUseTheEnglishFallback("eventslist.sections.current_event"));
        noInstanceMessage.setText(trHelper.findWithDefaultLanguageOrUseTheEnglishFallback("eventslist.invitations.no_invite"));
    }

    /**
     * On tablets only, resizes the card to 70% of its parent's width once layout has measured the
     * parent; a 1000 px wide layout gives a 700 px card, and phones keep the XML width.
     */
    private void updateCurrentEventWidth() {
        if (mApp.isTablet()) {
            currentEventLayout.post(() -> {
                ViewGroup.LayoutParams layoutParams = currentEventCard.getLayoutParams();
                int layoutWidth = currentEventLayout.getWidth();

                layoutParams.width = (int) (layoutWidth * 0.7f);
                currentEventCard.setLayoutParams(layoutParams);
            });
        }
    }

    /**
     * Tints the add button from the container theme's activation-screen settings:
     * button.background_color for the fill and button.title.font_color for the icon. The theme is
     * fetched with blockingGet on the calling thread. Jackson's path() yields a missing node whose
     * asText() is an empty string when a key is absent, and parseColor is then given
     * app_primary_color or white as its default.
     */
    private void applyFabThemeColor() {
        String backgroundColorName;
        String buttonColorName;
        JsonNode activation = getThemeHelper().getContainerTheme()
                                              .blockingGet()
                                              .getActivationScreens();
        backgroundColorName = activation.path("button")
                                        .path("background_color")
                                        .asText();
        int backgroundColor = getThemeHelper().parseColor(backgroundColorName, getContext().getResources()
                                                                                           .getColor(R.color.app_primary_color));
        addEventButton.setBackgroundTintList(ColorStateList.valueOf(backgroundColor));

        buttonColorName = activation.path("button")
                                    .path("title")
                                    .path("font_color")
                                    .asText();
        int buttonColor = getThemeHelper().parseColor(buttonColorName,
                                              getContext().getResources()
                                                          .getColor(android.R.color.white));
        ImageViewCompat.setImageTintList(addEventButton, ColorStateList.valueOf(buttonColor));
    }

    private void initAdapter() {
        adapter = new EventAdapter(new EventAdapter.EventAdapterListener() {
            @Override
            public void onItemClick(View view, int position, EventRowInfo item) {
                // Hides the keyboard first, so a search in progress does not leave it open over
                // whatever the presenter opens next.
                DeviceHelper.hideKeyboard(view.getContext(), view);
                presenter.eventItemClicked(item);
            }

            @Override
            public void onItemLongClick(View view, int position, EventRowInfo item) {
                // Only installed-event rows offer removal; long-clicks on other row types do
                // nothing.
                if (item.type == EventRowInfo.Type.EVENT) {
                    eventToRemove = item.event;

                    RemoveInstalledEventDialog dialog = new RemoveInstalledEventDialog();
                    dialog.setListener(EventListFragment.this);
                    dialog.show(getFragmentManager(), "remove_installed_event_dialog");
                }
            }

            @Override
            public void onListFiltered() {
                // Filtering can shrink the list below the current scroll offset, so the list jumps
                // back to the top and spacing is recomputed for the new positions.
                layoutManager.scrollToPositionWithOffset(0, 0);
                invalidateAdapterDecorations();
            }
        });

        // The span lookup reads the adapter field, which is assigned just above, so the layout
        // manager must be created after it.
        setLayoutManager();

        // 16 dp converted to pixels and used as both spacing values of every item decoration.
        int padding = ScreenUtils.pxFromDp(getContext(), 16);
        recyclerView.addItemDecoration(new SpacingDecoration(padding, padding, true));

        recyclerView.setAdapter(adapter);
    }

    @SuppressLint("CheckResult")
    private void initListeners() {
        currentEventCard.setOnClickListener(view -> {
            // Returns to the event screen below only when there is an active event and something
            // to pop; themeViews runs before the pop so the restored screen gets the activity
            // theming.
            if (mApp.getActiveEvent() != null && getActivity().getSupportFragmentManager()
                                                              .getBackStackEntryCount() > 0) {
                PrireRoActivity activity = getPrireRoActivity();
                activity.themeViews();
                activity.getSupportFragmentManager()
                        .popBackStackImmediate();
            }
        });

        currentEventCard.setOnLongClickListener(view -> {
            if (mApp.getActiveEvent() == null) {
                // Returns false with no active event, so the long-click is not consumed and no
                // dialog opens.
                return false;
            }

            eventToRemove = mApp.getActiveEvent();

            RemoveInstalledEventDialog dialog = new RemoveInstalledEventDialog();
            dialog.setListener(this);
            dialog.show(getFragmentManager(), "remove_installed_event_dialog");

            return true;
        });

        filterControls.setListener(adapter::filter);
        // Opening the landing fragment is deferred by onActivityVisible until the activity is
        // visible.
        addEventButton.setOnClickListener(view -> AppHelper.INSTANCE.onActivityVisible(FragmentHelper::addLandingFragment));

        // debounce emits on RxJava's computation scheduler, so results are moved to the main
        // thread before touching the adapter; isActive() drops results that arrive once the
        // fragment is no longer active.
        RxTextView.textChanges(searchText)
                  .debounce(SEARCH_DEBOUNCE, TimeUnit.MILLISECONDS)
                  .map(CharSequence::toString)
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(s -> {
                      if (isActive()) {
                          search(s);
                      }
                  }, e -> Timber.e(e));

        searchBack.setOnClickListener(view -> {
            DeviceHelper.hideKeyboard(getContext(), view);

            // With the search bar open, back closes it, restores the card and clears the text, and
            // that cleared text then runs a debounced empty search that resets the list; otherwise
            // back leaves the event list.
            if (searchLayout.getVisibility() == View.VISIBLE) {
                animateSearch(false);
                showCurrentEvent();
                searchText.setText(null);
            }
            else {
                closeEventListFragment();
            }
        });

        searchClose.setOnClickListener(view -> {
            // The close icon works in two steps: the first press on non-empty text only clears it,
            // and a press on empty text closes the bar and hides the keyboard.
            if (Strings.isNullOrEmpty(searchText.getText().toString())) {
                animateSearch(false);
                showCurrentEvent();
                DeviceHelper.hideKeyboard(getContext(), searchText);
            }
            else {
                searchText.setText(null);
            }
        });
    }

    @Override
    public void refreshEventList(@NonNull EventsData eventsData) {
        List<EventRowInfo> eventsRowInfo = eventsData.getEventsRowInfo();
        List<InvitationResponse.Category> categories = eventsData.getInvitationResponse().categories;

        // The pending filter button is updated from the rows before the adapter receives them.
        showTestingFilterEventually(eventsRowInfo);
        adapter.refreshEventList(eventsRowInfo, categories);
    }

    @Override
    public void removeEventRow(@NonNull PrireRoEvent eventToRemove) {
        // Recomputes the row info for the event so the adapter can find the matching row; the
        // accounts screen mirrors the removal only while it is visible.
        adapter.removeEvent(EventAdapter.preCalculateRowInfoForEvent(eventToRemove));

        if (accountsFragment != null && accountsFragment.isVisible()) {
            accountsFragment.removeEventRowView(eventToRemove);
        }
    }

    @Override
    public void hideRefreshingProgress() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void showRefreshingProgress() {
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void showErrorDialog(TPLError error) {
        ErrorUiNotifier.showDialogBundled(error.getUiErrorCode(), error.getI18nKey());
    }

    public void observeEventsDataError() {
        // Errors are handed back to the presenter instead of being shown here; a dialog appears
        // only when the presenter then sends SHOW_ERROR_DIALOG through observeEventListActions.
        presenter.getEventsDataError()
                 .observe(this, tplError -> presenter.eventsDataErrorReceived(tplError));
    }

    /**
     * Returns false when another fragment sits on top of the fullscreen container, so that
     * fragment handles back. With an active event and a "spotman" fragment present, back closes
     * the list; otherwise it finishes the activity. Both handled branches return true.
     */
    @Override
    public boolean onBackPressed() {
        FragmentManager fm = getActivityFragmentManager();
        Fragment eventListFragment = fm.findFragmentById(R.id.fullscreen_container);

        if (!eventListFragment.equals(this)) {
            return false;
        }
        else if (mApp.getActiveEvent() != null && getFragmentManager().findFragmentByTag("spotman") != null) {
            closeEventListFragment();
            return true;
        }
        else {
            getActivity().finish();
        }

        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered on every start, so back presses reach onBackPressed while the list is
        // visible.
        registerBackPressedListener();

        if (!mApp.isTablet()) {
            // Phones are locked to portrait while the list is shown, and onStop sets the
            // orientation back to unspecified; tablets can rotate freely.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        AnalyticManager.getInstance()
                       .add(new UsageEvent());

        if (getFragmentManager().getBackStackEntryCount() > 0) {
            // Hides the fragment underneath from accessibility services while the list covers it;
            // onStop turns that back on under the same back stack condition.
            AccessibilityUtils.disableAccessibilityOnPreviousFragment(getFragmentManager());
        }

        // setToolbarMenu has already assigned legalButton in onCreateView, which runs before
        // onStart.
        showLegalDocumentButtonIfNeeded(eventListLegalDocumentUrl);
    }

    @Override
    public void onStop() {
        super.onStop();

        AnalyticManager.getInstance()
                       .add(new UsageEvent());

        if (!mApp.isTablet()) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        if (getFragmentManager().getBackStackEntryCount() > 0) {
            AccessibilityUtils.enableAccessibilityOnPreviousFragment(getFragmentManager());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The presenter is told about visibility on resume and pause, so it can start or stop its
        // work with the screen.
        presenter.viewVisible();
    }

    @Override
    public void onPause() {
        super.onPause();

        presenter.viewHidden();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Restores the activity's theming once the list's views are gone.
        getPrireRoActivity().themeViews();
    }

    /**
     * Looks only at the top back stack entry: the result is true only if its name is "events", so
     * a stack ending in "accounts_fragment" gives false, and an empty stack also gives false.
     */
    private boolean backStackContainsEventList(FragmentManager fm) {
        if (fm.getBackStackEntryCount() > 0) {
            String fragName = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1)
                                .getName();
            return fragName != null && fragName.equals("events");
        }

        return false;
    }

    @VisibleForTesting
    public void observeEventListData() {
        // The spinner shows until the presenter sends HIDE_REFRESHING_PROGRESS after data arrives.
        showRefreshingProgress();

        // Both streams forward their data together with the fragment's arguments, so the presenter
        // can combine and interpret them.
        presenter.getInstalledEvents()
                 .observe(this, eventsData -> presenter.installedEventsDataReceived(eventsData, getArguments()));

        presenter.getInvitationsEvents()
                 .observe(this, eventsData -> presenter.invitationEventsDataReceived(eventsData, getArguments()));
    }

    private void clearFragmentBackStack(@NonNull String fragmentName) {
        // Deferred until the activity is visible, so the back stack is changed only when the
        // fragment manager can take transactions.
        AppHelper.INSTANCE.onActivityVisible(fm -> FragmentHelper.clearFragmentsBackStack(fm, fragmentName));
    }

    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach, so trHelper is set before anything later in the
        // lifecycle uses it.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    /**
     * Opening starts the bar fully transparent one bar-height above its place, makes it visible,
     * then slides it to searchLayoutShownY while fading in. Closing slides it back above and fades
     * it out, then marks it GONE when the animation ends. Toolbar items are hidden while the bar
     * is open, and the legal item returns only when a legal link exists.
     */
    private void animateSearch(final boolean show) {
        final float opacityOnStart;
        final float opacityOnEnd;

        opacityOnStart = show ? 0 : 1;
        opacityOnEnd = show ? 1 : 0;

        searchLayout.setAlpha(opacityOnStart);

        if (show) {
            searchLayout.setY(0 - searchLayout.getHeight());
            searchLayout.setVisibility(View.VISIBLE);
        }
        else {
            searchButton.setVisible(true);
            accountsButton.setVisible(true);
            accountsButton.setVisible(true);
        }

        if(backButton != null){
            // Drawable.setVisible with restart false changes only the icon's visibility without
            // restarting any animation it has.
            backButton.setVisible(!show,false);
        }
        searchButton.setVisible(!show);
        accountsButton.setVisible(!show);
        legalButton.setVisible(!show && !eventListLegalDocumentUrl.isEmpty());
        searchLayout.animate()
                    .alpha(opacityOnEnd)
                    .y(show ? searchLayoutShownY : 0 - searchLayout.getHeight())
                    .setDuration(SEARCH_ANIMATION_DURATION)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (!show) {
                                searchLayout.setVisibility(View.GONE);
                            }
                            else {
                                // Hidden again after the animation ends, so the items stay hidden
                                // once the bar has finished opening.
                                if(backButton!= null) {
                                    backButton.setVisible(false, false);
                                }
                                searchButton.setVisible(false);
                                accountsButton.setVisible(false);
                                legalButton.setVisible(false);
                            }
                        }
                    });
    }

    @Override
    public void showCurrentEvent() {
        // When no row info is produced for the active event, the card is collapsed and nothing
        // else is filled in.
        EventRowInfo rowInfo = EventAdapter.preCalculateRowInfoForEvent(mApp.getActiveEvent());

        if (rowInfo == null) {
            hideCurrentEvent();
            return;
        }

        currentEventLayout.setVisibility(View.VISIBLE);

        // The icon address is built from the event's node URL with the "/api/v1/" path appended,
        // together with the event ID.
        String iconUrl = PrireRoNode.eventIconUrl(rowInfo.event.getNodeUrl() + "/api/v1/",
                                                 rowInfo.event.getEventId());

        // Any pending load for this ImageView is cancelled first, so an earlier event's icon
        // cannot arrive after the new one.
        ImageLoader.getInstance()
                   .cancelDisplayTask(currentEventIcon);
        ImageLoader.getInstance()
                   .displayImage(iconUrl, currentEventIcon, imageOptions);
        currentEventName.setText(rowInfo.title);

        DateTimeFormatter dtf = DateTimeFormat.shortDate();
        String dates = "";
        // Dates are shown only when both the start and the end are known; they are printed in the
        // short date format, in the event's own zone when one is given, and joined by " - ".
        // Otherwise the text is empty.
        if (rowInfo.eventStart != PrireRoEvent.UNKNOWN_DATE_TIME && rowInfo.eventEnd != PrireRoEvent.UNKNOWN_DATE_TIME) {
            if (rowInfo.eventTimeZone != null) {
                dtf = dtf.withZone(rowInfo.eventTimeZone);
            }
            dates = dtf.print(rowInfo.eventStart) + " - " + dtf.print(rowInfo.eventEnd);
        }

        currentEventDates.setText(dates);

        String location = "";
        // The city is read from the untyped "venue" map of the event description; a missing venue
        // or an unexpected type throws, gets logged and leaves the location empty.
        try {
            LinkedHashMap venue = (LinkedHashMap) rowInfo.event.getEventDescription()
                                                               .get("venue");
            location = (String) venue.get("city");
        } catch (Exception e) {
            Timber.e("Couldn't get venue location");
        }
        currentEventLocation.setText(location);

        // Expanding the app bar with animation brings the card into view even if the list had
        // scrolled it away.
        appBarLayout.setExpanded(true, true);
    }

    @Override
    public void hideCurrentEvent() {
        currentEventLayout.setVisibility(View.GONE);
        // Collapses the app bar as well, so no empty header space stays on screen.
        appBarLayout.setExpanded(false, true);
    }

    @Override
    public void onRemoveAccount(final MeDoc.AccountType type) {
        presenter.removeAccountClicked(type);
    }

    @Override
    public void onRemoveEvent(final PrireRoEvent event) {
        // Removal requested from the accounts screen goes to the presenter at once, with no
        // confirmation dialog.
        eventToRemove = event;
        presenter.removeEventClicked(eventToRemove);
    }

    @Override
    public void onRemoveEventCancel() {
        // Intended empty as the user chose not to remove the event.
    }

    @Override
    public void onRemoveEventConfirm() {
        // Uses the event stored when the dialog was opened, by a row long-click or a card
        // long-click.
        presenter.removeEventClicked(eventToRemove);
    }

    @Override
    public void updateLayout(boolean emptyDocument) {
        // With nothing to show, the list, card and search item are hidden and the no-invitation
        // message appears; with data, the list and search return, and the card is left as it was.
        if (emptyDocument) {
            hideCurrentEvent();
            recyclerView.setVisibility(View.GONE);
            noInstanceMessage.setVisibility(View.VISIBLE);
            searchButton.setVisible(false);
        }
        else {
            recyclerView.setVisibility(View.VISIBLE);
            noInstanceMessage.setVisibility(View.GONE);
            searchButton.setVisible(true);
        }
    }

    public void installInvitation(String activationCode) {
        // The active event is cleared before the new one installs. If the cached me-document
        // already holds an event for this activation code, that event is synced as pending;
        // otherwise sync starts from the code itself, flagged as an invitation opened from the
        // event list.
        mApp.setActiveEvent(null);
        PrireRoEvent event = MeDoc.getCachedMeDocument() != null ? MeDoc.getCachedMeDocument()
                                                                        .getEvent(activationCode) : null;

        // The list closes before sync starts, and the bottom bar is removed afterwards.
        closeEventListFragment();

        if (event != null) {
            SyncFragment.startSyncFragmentWithPendingEvent(event);
        }
        else {
            SyncFragment.startSyncFragmentWithActCode(activationCode, SyncParams.INSTANCE.isAnInvitation(true)
                                                                                          .openedFromEventList(true));
        }

        removeBottomBar();
    }

    @Override
    public void installInvitationOrShowLegalRequirements(@NonNull String activationCode) {
        // Uses the first three characters of the activation code as the short-code prefix, so the
        // code must be at least three characters long.
        String eventShortCodePrefix = activationCode.substring(0, 3);
        String appBranding = mApp.getAppBranding();

        LegalRequirementsManagerImpl.INSTANCE.getLegalRequirementsForBrandAndShortCode(appBranding,
                                                                                       eventShortCodePrefix,
                                                                                       new LegalRequirementsManager.LoadLegalRequirementsCallback() {
                                                                                           // A failed download logs the error and shows the
                                                                                           // general failure dialog, and the invitation is not
                                                                                           // installed.
                                                                                           @Override
                                                                                           public void onDownloadFailed(@NonNull Throwable error) {
                                                                                               Timber.e(error.toString());
                                                                                               ErrorUiNotifier.showDialogBundled(1721, "general.operation_failed");
                                                                                           }

                                                                                           @Override
                                                                                           public void onDownloadMissing() {
                                                                                               // When no legal requirements exist for this brand
                                                                                               // and prefix, the invitation installs directly.
                                                                                               installInvitation(activationCode);
                                                                                           }

                                                                                           @Override
                                                                                           public void onDownloadSuccess(@NonNull ArrayList<LegalRequirement> requirements) {
                                                                                               // When requirements exist, they must be accepted in
                                                                                               // the policy dialog, whose callback performs the
                                                                                               // install.
                                                                                               showPolicyDialog(activationCode,
                                                                                                                requirements);
                                                                                           }
                                                                                       },
                                                                                       "EventListFragment");
    }

    @Override
    public void popFragmentEventually() {
        PrireRoActivity activity = getPrireRoActivity();

        // Pops only when the activity exists and has something on its back stack, theming it first
        // as the card click does.
        if (activity != null && activity.getSupportFragmentManager()
                                        .getBackStackEntryCount() > 0) {
            activity.themeViews();
            activity.getSupportFragmentManager()
                    .popBackStackImmediate();
        }
    }

    @Override
    public void switchEvent(@NonNull PrireRoEvent eventToSwitchTo) {
        // Clears back stack entries up to "event_lock_fragment" before closing the list and
        // syncing the chosen event as pending.
        clearFragmentBackStack("event_lock_fragment");
        closeEventListFragment();
        SyncFragment.startSyncFragmentWithPendingEvent(eventToSwitchTo);
        removeBottomBar();
    }

    @Override
    public void clearToolbarNavigationIcon() {
        // Null-safe because the presenter can send this action before the toolbar is bound.
        if (toolbar != null) {
            toolbar.setNavigationIcon(null);
        }
    }

    /**
     * Runs once the activity is visible. If the top back stack entry is "events", it pops it;
     * otherwise whatever fragment occupies the fullscreen container is removed in a plain
     * transaction.
     */
    private void closeEventListFragment() {
        AppHelper.INSTANCE.onActivityVisible(fragmentManager -> {
            if (backStackContainsEventList(fragmentManager)) {
                fragmentManager.popBackStack();
            }
            else {
                Fragment fragment = fragmentManager.findFragmentById(R.id.fullscreen_container);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(fragment);
                transaction.commit();
            }
        });
    }

    private void removeBottomBar() {
        BottomNavUtils.remove(getActivityFragmentManager());
    }

    /**
     * The requirements reach the dialog as a Serializable ArrayList under "legal_requirements",
     * and accepting them installs the invitation with the same activation code.
     */
    private void showPolicyDialog(final String activationCode, final ArrayList<LegalRequirement> legalRequirements) {
        AppHelper.INSTANCE.onActivityVisible(fragmentManager -> {
            EventPolicyDialog eventPolicyDialog = EventPolicyDialog.newInstance(() -> installInvitation(activationCode));

            Bundle bundle = new Bundle();
            bundle.putSerializable("legal_requirements", legalRequirements);
            eventPolicyDialog.setArguments(bundle);

            eventPolicyDialog.show(fragmentManager, "event_policy_dialog");
        });
    }

    /**
     * Shows the pending filter button when the list contains events that are not in PRODUCTION
     * (those get marked as TESTING). Otherwise it hides it.
     */
    private void showTestingFilterEventually(List<EventRowInfo> rowInfos) {
        // The list exists only to be checked for emptiness: it holds one entry per row whose stage
        // is not PRODUCTION, so stages [PRODUCTION, any other] yield one entry and show the
        // button.
        List<EventRowInfo.StageStatus> productionTesting = Stream.of(rowInfos)
                                               .filter(rowInfo -> rowInfo.stage != EventRowInfo.StageStatus.PRODUCTION)
                                               .map(rowInfo -> rowInfo.stage = EventRowInfo.StageStatus.TESTING)
                                               .toList();

        if (productionTesting.isEmpty()) {
            filterControls.hidePendingFilterButton();
        }
        else {
            filterControls.showPendingFilterButton();
        }
    }

    @VisibleForTesting
    public void init() {
        // A stored non-empty link replaces the empty default; a null or empty result leaves the
        // legal button hidden.
        String savedDocumentUrl = LegalRequirementsManagerImpl.INSTANCE.getStoredEventListLegalDocumentLink(mApp);
        if (savedDocumentUrl != null && !savedDocumentUrl.isEmpty()) {
            eventListLegalDocumentUrl = savedDocumentUrl;
        }
        // Refreshes the stored link for the next opening of the list.
        LegalRequirementsManagerImpl.INSTANCE.makeEventListLegalDocumentRequest(mApp.getAppBranding());
    }

    /**
     * Inflates the toolbar menu and wires its items, so it has to run before onStart,
     * animateSearch or updateLayout touch the menu items.
     */
    public void setToolbarMenu(Toolbar toolbar) {
        toolbar.inflateMenu(R.menu.add_event_menu);

        // The navigation click always closes the list, whether or not a back arrow is shown.
        toolbar.setNavigationOnClickListener(v -> {
            DeviceHelper.hideKeyboard(getActivity(), v);
            closeEventListFragment();
        });

        // The back arrow appears only when the list is on top of the back stack and a "spotman"
        // fragment exists.
        if (backStackContainsEventList(getFragmentManager()) && getFragmentManager().findFragmentByTag("spotman") != null) {
            backButton = getResources().getDrawable(R.drawable.arrow_left);
            backButton.setTint(getResources().getColor(R.color.gray_dark));
            toolbar.setNavigationIcon(backButton);
            toolbar.setNavigationContentDescription(getResources().getString(R.string.back));
        }

        accountsButton = toolbar.getMenu()
                                .findItem(R.id.menu_accounts);
        // Opens the accounts screen over the fullscreen container on the "accounts_fragment" back
        // stack entry and keeps a reference, so removeEventRow can update it; returning false
        // leaves the click unconsumed.
        accountsButton.setOnMenuItemClickListener(menuItem -> {
            AppHelper.INSTANCE.onActivityVisible(fragmentManager -> {
                accountsFragment = new AccountsFragment();
                accountsFragment.setAccountFragmentListener(EventListFragment.this);
                fragmentManager.beginTransaction()
                               .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                               .add(R.id.fullscreen_container, accountsFragment)
                               .addToBackStack("accounts_fragment")
                               .commit();
            });

            return false;
        });

        searchButton = toolbar.getMenu()
                              .findItem(R.id.search);
        // Collapses the card before the search bar slides in, then focuses the field and opens the
        // keyboard.
        searchButton.setOnMenuItemClickListener(menuItem -> {
            hideCurrentEvent();
            animateSearch(true);
            searchText.requestFocus();
            DeviceHelper.showKeyboard(getContext(), searchText);

            return true;
        });

        legalButton = toolbar.getMenu()
                             .findItem(R.id.legal_document);
        legalButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Opens the current value of eventListLegalDocumentUrl at click time.
                openPolicyLink(eventListLegalDocumentUrl);
                return false;
            }
        });

        // Shows the accounts item once the me-document has at least one account; this subscription
        // never hides it.
        MeDoc.get()
             .observeOn(AndroidSchedulers.mainThread())
             .subscribe(meDoc -> {
                 if (!meDoc.getAccounts()
                           .isEmpty()) {
                     accountsButton.setVisible(true);
                 }
             }, e -> Timber.e(e));
    }

    @VisibleForTesting
    public void openPolicyLink(String url) {
        // The policy creator gets a callback that does nothing, since opening a plain link needs
        // no follow-up.
        PrireRoPolicyCreator policyCreator = new PrireRoPolicyCreator(getPrireRoActivity(), () -> {
        });

        // The URL is wrapped in a LegalRequirement with an empty label, so the same opener as the
        // policy dialog can be reused.
        LegalRequirement requirement = new LegalRequirement();
        requirement.linkLabel = "";
        requirement.link = url;

        policyCreator.openPolicyLink(requirement);
    }

    @VisibleForTesting
    public void showLegalDocumentButtonIfNeeded(String url) {
        // The url must not be null; an empty string hides the legal item.
        if (url.isEmpty()) {
            legalButton.setVisible(false);
        }
        else {
            legalButton.setVisible(true);
        }
    }

    /**
     * Tablets use two columns and phones one. Items of view type 2 take a single span and every
     * other type fills the row, so on a tablet two type-2 items sit side by side while other rows
     * span both columns; on a phone every item spans the single column.
     */
    public void setLayoutManager() {
        int numberOfColumns;
        if (mApp.isTablet()) {
            numberOfColumns = 2;
        }
        else {
            numberOfColumns = 1;
        }

        layoutManager = new GridLayoutManager(getActivity(), numberOfColumns);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (adapter.getItemViewType(position)) {
                    case 2:
                        return 1;
                    default:
                        return numberOfColumns;
                }
            }
        });

        recyclerView.setLayoutManager(layoutManager);
    }

    public void invalidateAdapterDecorations() {
        // Guarded because it can be called from adapter callbacks and configuration changes when
        // recyclerView may not be bound yet.
        if (recyclerView != null) {
            recyclerView.invalidateItemDecorations();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only tablets resize the card; phones are locked to portrait while the list is visible.
        if (!mApp.isTablet()) {
            return;
        }

        // Waits 100 ms for the new configuration's layout before recomputing the card width, which
        // itself posts again to read the measured width; decorations are then recomputed for the
        // new size.
        currentEventLayout.postDelayed(() -> updateCurrentEventWidth(), 100);
        invalidateAdapterDecorations();
    }

    public void search(String query) {
        adapter.search(query);
        // Scrolls back to the top after filtering, so the first matches are visible.
        layoutManager.scrollToPositionWithOffset(0, 0);
    }

    /**
     * Each action is a pair: component1 is its type, and component2 is its payload, cast per type
     * (EventsData for REFRESH_LIST, a String activation code for INSTALL_INVITATION, a
     * PrireRoEvent for SWITCH_EVENT and REMOVE_EVENT_ROW, a Boolean for UPDATE_LAYOUT, a TPLError
     * for SHOW_ERROR_DIALOG). A null action is ignored, and types not listed in the switch do
     * nothing.
     */
    public void observeEventListActions() {
        presenter.getEventListAction()
                 .observe(this, eventListAction -> {
                     if (eventListAction == null) {
                         return;
                     }

                     switch (eventListAction.component1()) {
                         case REFRESH_LIST:
                             refreshEventList((EventsData) eventListAction.component2());
                             break;
                         case SHOW_CURRENT_EVENT:
                             showCurrentEvent();
                             break;
                         case INSTALL_INVITATION:
                             installInvitationOrShowLegalRequirements((String) eventListAction.component2());
                             break;
                         case SWITCH_EVENT:
                             switchEvent((PrireRoEvent) eventListAction.component2());
                             break;
                         case POP_FRAGMENT:
                             popFragmentEventually();
                             break;
                         case UPDATE_LAYOUT:
                             updateLayout((Boolean) eventListAction.component2());
                             break;
                         case CLEAR_TOOLBAR_NAVIGATION:
                             clearToolbarNavigationIcon();
                             break;
                         case REMOVE_EVENT_ROW:
                             removeEventRow((PrireRoEvent) eventListAction.component2());
                             break;
                         case HIDE_REFRESHING_PROGRESS:
                             hideRefreshingProgress();
                             break;
                         case SHOW_ERROR_DIALOG:
                             showErrorDialog((TPLError) eventListAction.component2());
                             break;
                     }
                 });
    }
}
