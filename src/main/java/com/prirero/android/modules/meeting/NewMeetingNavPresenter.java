/*
 * Runs a form that creates a new meeting, or shows and deletes an existing one passed in through
 * the nav doc. init() picks edit mode when the doc carries meeting data, fills the recipient
 * suggestions either from the participants source or later from server searches, and loads
 * duration suggestions on a worker thread. UI callbacks store title, location, date, time,
 * duration, notes and the chosen recipients in fields, and most of them re-check whether the
 * create button may be enabled. Create and delete both run the nav doc's action-button script with
 * a payload map, and its results are posted back to the main thread.
 */
package com.prirero.android.modules.meeting;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.prirero.android.appscripts.core.AsExecutors;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.fragments.CoreFragment;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.helpers.StringUtils;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.Recipient;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.modules.meeting.data.MeetingData;
import com.prirero.android.modules.meeting.data.MeetingNavDoc;
import com.prirero.android.tasks.SearchExecutor;
import com.prirero.android.ui.views.NavFragmentView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

import timber.log.Timber;

public class NewMeetingNavPresenter extends NavFragmentView<MeetingNavDoc, NewMeetingNavUi> {

    /**
     * Current server search task; performSearchOnServer cancels and replaces it, and it is null
     * when none has been started or after cancelling.
     */
    private SearchExecutor searchTask;
    /**
     * True when the nav doc supplied meeting data; it chooses the edit or create UI, whether
     * recipients are restored and whether a duration label is shown.
     */
    private boolean isMeetingEditing;

    // fields that will be set in user interactions
    private MeetingData meetingData;
    private String meetingTitle;
    private List<Recipient> selectedRecipients = new ArrayList<>();
    private String meetingLocation;
    /**
     * Holds the one-based month, converted from the picker's zero-based value in onDatePicked.
     */
    private int monthPicked;
    private int dayPicked;
    private int yearPicked;
    /**
     * Zero means no time chosen yet (see isMeetingTimeSet); in edit mode it starts from the
     * meeting's start time converted to millis.
     */
    private long dateTimePickedInMillis;
    /**
     * Zero means no duration chosen yet; otherwise it holds a value taken from a duration
     * suggestion.
     */
    private int meetingDuration;

    private String meetingNotes;

    /**
     * Candidates that can still be picked: addRecipient removes a recipient from it and
     * removeRecipientClicked puts it back.
     */
    private ArrayAdapter<Recipient> recipientAdapter;

    private ArrayAdapter<NewMeetingNavUi.SuggestionItem> durationsAdapter;

    /**
     * Filled asynchronously by the theme subscription, so until that emits,
     * enableCreateMeetingButton receives the int default 0.
     */
    private int buttonBackgroundColor;
    /**
     * Token of the last completed server search; cleared while a new search runs and set again in
     * searchDone.
     */
    private String lastServerSearch;

    /**
     * Posts script callbacks onto the main thread, since they may arrive on another thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private NewMeetingNavUi getUi() {
        return getNavFragment();
    }

    public NewMeetingNavPresenter(NewMeetingNavUi ui,
                                  MeetingNavDoc doc,
                                  View view,
                                  ArrayAdapter<Recipient> recipientAdapter,
                                  ArrayAdapter<NewMeetingNavUi.SuggestionItem> durationsAdapter) {
        super(ui, doc, view);
        this.recipientAdapter = recipientAdapter;
        this.durationsAdapter = durationsAdapter;
        // Theming starts in the constructor, so the button colour subscription is in place before
        // any callback can enable the button.
        themeViews();
    }

    @SuppressLint("CheckResult")
    private void themeCreateMeetingButton() {
        themeHelper.getContainerTheme()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(theme -> {
                    // The colour is read from navigation_bar.background_color of the
                    // eventslist_nav theme entry, with a fixed colour passed to parseColor as the
                    // fallback.
                    final String navColorKey = "background_color";
                    String colorString = theme.getNav("eventslist_nav")
                            .path("navigation_bar")
                            .path(navColorKey)
                            .asText();
                    buttonBackgroundColor = themeHelper.parseColor(colorString, Color.parseColor("#FFFB4F15"));
                });
    }

    /**
     * Order matters: edit data must be loaded first, because onParticipantsLoaded restores
     * recipients from meetingData and onTimeSuggestionLoaded reads meetingDuration.
     */
    public void init() {
        initMeetingDataIfEditing();
        initParticipantsList();
        loadTimeSuggestions();
    }

    @VisibleForTesting
    public void initMeetingDataIfEditing() {
        isMeetingEditing = getNavDoc().getMeetingData() != null;
        if (isMeetingEditing) {
            meetingData = getNavDoc().getMeetingData();
            meetingTitle = meetingData.getTitle();
            meetingLocation = meetingData.getLocation();
            // Meeting data keeps the start time in seconds while this class works in millis, e.g.
            // 90 s becomes 90,000 ms.
            dateTimePickedInMillis = secToMillis(meetingData.getStartTime());
            meetingDuration = meetingData.getDuration().getValue();
            meetingNotes = meetingData.getNotes();
        }
    }


    @VisibleForTesting
    public void loadTimeSuggestions() {

        // Runs off the main thread and builds one suggestion per map in the durations data source,
        // each paired with the doc's mustache templates. It then posts onTimeSuggestionLoaded to
        // the main looper, so the label lookup runs only after the adapter was filled.
        Runnable target = () -> {

            NavDoc durationsDoc = getNavDoc().getDurationsList();

            // Unchecked cast: the durations source is assumed to be a list of maps.
            List<NewMeetingNavUi.SuggestionItem> suggestionItems = Stream.of((List<Map<String, Object>>) durationsDoc.getDataSource().getSource())
                    .map((item) -> new NewMeetingNavUi.SuggestionItem(item, durationsDoc.getMustacheTemplates()))
                    .collect(Collectors.toList());

            durationsAdapter.addAll(suggestionItems);

            new Handler(Looper.getMainLooper()).post(NewMeetingNavPresenter.this::onTimeSuggestionLoaded);

        };

        Thread thread = new Thread(target);
        thread.start();

    }

    @UiThread
    @VisibleForTesting
    public void onTimeSuggestionLoaded() {
        // Only edit mode shows a label, found by matching the stored duration against the loaded
        // suggestions.
        if (isMeetingEditing) {
            String durationLabel = getDurationLabelFromValue(meetingDuration);
            getUi().showDurationText(durationLabel);
        }
    }


    @VisibleForTesting
    public void initParticipantsList() {
        // With on-demand search there is no initial list, so an empty list is passed: edit-mode
        // recipients are still restored and the progress bar hidden, and suggestions come later
        // from searchParticipant.
        if (getNavDoc().isSearchOnDemand()) {
            onParticipantsLoaded(getActivePersonId(), new ArrayList<>());
        } else {
            loadParticipants();
        }
    }

    @VisibleForTesting
    public void loadParticipants() {

        getUi().showLoadingParticipantsProgressBar();

        String activePersonId = getActivePersonId();

        // The consumer is handed this presenter and the active person id, which
        // addAllowedParticipants later needs to exclude that person.
        getNavDoc().getParticipants().getSourceLoader().loadSource(new MeetingNavSourceConsumer(this, activePersonId));

    }

    /**
     * Passes a raw List straight on, so its elements are assumed to be maps.
     */
    public void onParticipantsSourceLoaded(String activePersonId, List participants) {
        onParticipantsLoaded(activePersonId, participants);
    }

    @VisibleForTesting
    public void onParticipantsLoaded(String activePersonId, List<Map<String, Object>> participants) {

        // Restoring before filling the adapter makes the restored recipients' ids count as
        // selected, so they are kept out of the suggestions.
        if (isMeetingEditing) {
            restoreRecipients(meetingData);
        }

        addAllowedParticipants(activePersonId, participants);

        getUi().hideLoadingParticipantsProgressBar();
    }


    @VisibleForTesting
    public void addAllowedParticipants(String activePersonId, List<Map<String, Object>> source) {
        // Replaces the adapter contents. E.g. source ids A, B, C with active person A and C
        // already selected leaves only B.
        recipientAdapter.clear();
        for (Map<String, Object> item : source) {
            Recipient recipient = recipientFactory(item);
            if (!activePersonId.equals(recipient.getId()) && !getSelectedRecipientIds().contains(recipient.getId())) {
                recipientAdapter.add(recipient);
            }
        }
    }

    public void dateClicked(DateTime defaultDateTime) {

        int defaultYear = defaultDateTime.getYear();
        int defaultMonth = defaultDateTime.getMonthOfYear();
        int defaultDay = defaultDateTime.getDayOfMonth();

        // month in {@ DateTime } starts with 1, when in {@ DatePickerDialog } - is zero-indexed
        getUi().showDatePickerDialog(defaultYear, defaultMonth - 1, defaultDay, defaultDateTime.getMillis());
    }

    /**
     * The picker's zero-based month is stored plus one, e.g. 0 becomes 1. The default date's hour
     * and minute prefill the time picker that follows.
     */
    public void onDatePicked(DateTime defaultDateTime, int year, int month, int day) {
        yearPicked = year;
        monthPicked = month + 1;
        dayPicked = day;

        int defaultHour = defaultDateTime.getHourOfDay();
        int defaultMinute = defaultDateTime.getMinuteOfHour();

        getUi().showTimePickerDialog(defaultHour, defaultMinute, false);
    }

    public void onTimePicked(int hours, int minutes) {
        // Depends on onDatePicked having stored the date first; with the initial zero fields Joda
        // rejects month 0. The instant is built in the default time zone.
        DateTime dateTimePicked = new DateTime(yearPicked, monthPicked, dayPicked, hours, minutes);
        dateTimePickedInMillis = dateTimePicked.getMillis();
        getUi().showDateAndTime(dateTimePickedInMillis);
        enableOrDisableCreateMeetingButton();
    }

    public void onTitleTextChanged(String title) {
        this.meetingTitle = title;
        enableOrDisableCreateMeetingButton();
    }

    public void onLocationTextChanged(String location) {
        this.meetingLocation = location;
        enableOrDisableCreateMeetingButton();
    }

    /**
     * Notes are optional, so changing them does not re-check the create button.
     */
    public void onNotesTextChanged(String notes) {
        this.meetingNotes = notes;
    }

    public void durationSelected(int duration) {
        meetingDuration = duration;
        enableOrDisableCreateMeetingButton();
    }


    @VisibleForTesting
    public boolean isMeetingDurationSet() {
        return meetingDuration != 0;
    }

    public void removeRecipientClicked(Recipient recipient) {
        // Returning the recipient to the adapter lets it be chosen again.
        selectedRecipients.remove(recipient);
        recipientAdapter.add(recipient);
        enableOrDisableCreateMeetingButton();
    }

    public void buttonClicked() {
        // The connectivity check comes before any UI change, so when offline the create button
        // stays visible and only a dialog appears.
        if (NetworkHelper.isOnline()) {
            getUi().hideCreateButton();
            getUi().showCreateProgressBar();
            createMeeting();
        } else {
            getUi().showNoInternetConnectionDialog();
        }
    }

    public void deleteMeetingClicked() {
        deleteMeeting();
    }

    public void searchParticipant(String query) {
        // Only on-demand mode queries the server; otherwise the suggestions were loaded once in
        // initParticipantsList.
        if (getNavDoc().isSearchOnDemand()) {
            performSearchOnServer(query);
        }
    }

    public void addRecipient(Recipient recipient) {
        // Ignores the active user and ids already selected, so repeated adds do not create
        // duplicate rows or payload entries.
        if (!isRecipientTheActiveUser(recipient) && !isRecipientAlreadyAdded(recipient)) {
            getNavFragment().addRecipientRowView(recipient);
            selectedRecipients.add(recipient);
            recipientAdapter.remove(recipient);
            enableOrDisableCreateMeetingButton();
        }
    }

    public void durationClicked() {
        getUi().showDurationDialog(durationsAdapter);
    }


    @VisibleForTesting
    public void enableOrDisableCreateMeetingButton() {
        // All five fields are required; notes play no part.
        if (isMeetingTitleSet()
                && isParticipantsAdded()
                && isMeetingLocationSet()
                && isMeetingTimeSet()
                && isMeetingDurationSet()) {
            getUi().enableCreateMeetingButton(buttonBackgroundColor);
        } else {
            getUi().disableCreateMeetingButton();
        }
    }


    @VisibleForTesting
    public boolean isMeetingTitleSet() {
        // An empty title counts as unset, but a title of spaces counts as set.
        return (meetingTitle != null) && !meetingTitle.isEmpty();
    }

    @VisibleForTesting
    public boolean isParticipantsAdded() {
        return (selectedRecipients != null) && !selectedRecipients.isEmpty();
    }

    @VisibleForTesting
    public boolean isRecipientTheActiveUser(Recipient recipient) {
        return recipient.getId().equals(mApp.getActiveEvent().getPersonId());
    }

    @VisibleForTesting
    public boolean isRecipientAlreadyAdded(Recipient recipient) {
        return getSelectedRecipientIds().contains(recipient.getId());
    }

    @VisibleForTesting
    public boolean isMeetingLocationSet() {
        return (meetingLocation != null) && !meetingLocation.isEmpty();
    }

    @VisibleForTesting
    public boolean isMeetingTimeSet() {
        return dateTimePickedInMillis != 0;
    }

    @Override
    protected void themeViews() {
        super.themeViews();
        themeCreateMeetingButton();
    }

    @Override
    public void reThemeViews() {
        super.reThemeViews();
    }

    @Override
    public void setupViews() {
        showCreationOrEditUi();
    }


    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public void showCreationOrEditUi() {
        if (isMeetingEditing) {
            getUi().showTitleText(meetingTitle);
            getUi().showLocationText(meetingLocation);
            getUi().showDateAndTime(dateTimePickedInMillis);
            getUi().showNotesText(meetingNotes);
            getUi().hideCreateButton();
            getUi().showDeleteButton();
        } else {
            getUi().hideDeleteButton();
            getUi().disableCreateMeetingButton();
            getUi().showCreateButton();
        }
    }

    @VisibleForTesting
    public void performSearchOnServer(String token) {

        // Null or empty tokens start no search and leave the current suggestions alone.
        if (isTokenEmpty(token)) {
            return;
        }

        // Skips the request when StringUtils.contains reports a match between the new token and
        // the last completed search, so the suggestions from that search stay in place.
        if (isOldSearch(token)) {
            return;
        }

        // Cleared so that no token counts as old while this search is in flight; searchDone sets
        // it again.
        lastServerSearch = null;

        // The previous task is cancelled and dropped before the new one starts, so only the newest
        // query is tracked in searchTask.
        cancelSearchTaskEventually();
        searchToken(token);
    }

    @VisibleForTesting
    public boolean isOldSearch(String token) {
        return StringUtils.contains(token, lastServerSearch);
    }

    @VisibleForTesting
    public boolean isTokenEmpty(String token) {
        return TextUtils.isEmpty(token);
    }

    @VisibleForTesting
    public void cancelSearchTaskEventually() {
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
    }

    @VisibleForTesting
    public void searchToken(String query) {

        searchTask = createSearchExecutor(query);
        searchTask.execute(query);
    }

    @VisibleForTesting
    public SearchExecutor createSearchExecutor(String token) {
        // Searches the participants data source; the overridden onDone passes along the token
        // captured here, so searchDone records the query that produced these results.
        return new SearchExecutor(getNavDoc().getParticipants().getDataSource()) {
            @Override
            protected void onDone(List<Map<String, Object>> ds) {
                searchDone(token, ds);
            }
        };
    }

    @VisibleForTesting
    public void searchDone(String currentToken, List<Map<String, Object>> result) {

        // Replaces the suggestions with the search result. Only already-selected ids are filtered
        // here; the active user may appear but addRecipient refuses them.
        recipientAdapter.clear();

        for (Map<String, Object> item : result) {

            Recipient recipient = recipientFactory(item);

            if (!getSelectedRecipientIds().contains(recipient.getId())) {
                recipientAdapter.add(recipient);
            }

        }

        // The adapter is told about the change before the drop-down opens, so it shows the new
        // rows.
        recipientAdapter.notifyDataSetChanged();

        getUi().showDropDown();

        lastServerSearch = currentToken;
    }


    @VisibleForTesting
    public void createMeeting() {
        // Create and delete run the same action-button script and differ only in the payload they
        // set.
        AppScriptInfo appScriptInfo = getNavDoc().getActions().getActionButton();
        appScriptInfo.setParams(createMeetingPayload());
        try {
            AsExecutors.getAsExecutor().runScript(appScriptInfo, new OnScriptExecutedCallBack() {
                @Override
                public void onErrorResult(Throwable errorThrowable) {
                    // Only the error message reaches the main thread; onCreateMeetingFailed
                    // restores the create button.
                    mainHandler.post(() -> onCreateMeetingFailed(errorThrowable.getMessage()));
                }

                @Override
                public void onSuccessResult(Object o) {
                    mainHandler.post(NewMeetingNavPresenter.this::onCreateMeetingSuccess);
                }
            });
        } catch (Throwable throwable) {
            // A throwable raised synchronously by runScript is only printed; the UI is not updated
            // from here.
            throwable.printStackTrace();
        }
    }

    @VisibleForTesting
    public void deleteMeeting() {
        AppScriptInfo appScriptInfo = getNavDoc().getActions().getActionButton();
        appScriptInfo.setParams(deleteMeetingPayload());
        try {
            AsExecutors.getAsExecutor().runScript(appScriptInfo, new OnScriptExecutedCallBack() {
                @Override
                public void onErrorResult(Throwable errorThrowable) {
                    mainHandler.post(() -> onDeleteMeetingFailed(errorThrowable.getMessage()));

                }

                @Override
                public void onSuccessResult(Object o) {
                    mainHandler.post(NewMeetingNavPresenter.this::onDeleteMeetingSuccess);
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Participants are sent as a list of ids in selection order, and start_ts in seconds. Notes
     * may be null when none were typed.
     */
    public Map<String, Object> createMeetingPayload() {
        Map<String, Object> params = new HashMap<>();

        params.put("title", meetingTitle);
        List<String> participantsIds = new ArrayList<>();
        for (Recipient recipient : selectedRecipients) {
            participantsIds.add(recipient.getId());
        }
        params.put("participants", participantsIds);
        params.put("location", meetingLocation);
        // Integer division truncates, e.g. 1,999 ms becomes 1 s.
        params.put("start_ts", millisToSec(dateTimePickedInMillis));
        params.put("duration", meetingDuration);
        params.put("notes", meetingNotes);

        return params;
    }

    @VisibleForTesting
    public Map<String, Object> deleteMeetingPayload() {
        Map<String, Object> params = new HashMap<>();
        // Valid only in edit mode, when meetingData has been set.
        params.put("id", meetingData.getMeetingId());
        return params;
    }


    @VisibleForTesting
    public void onCreateMeetingSuccess() {
        logInfoMessage("Meeting successfully created");
    }


    @VisibleForTesting
    public void onCreateMeetingFailed(String message) {
        // Undoes the loading state from buttonClicked so the user can try again.
        getUi().hideCreateProgressBar();
        getUi().showCreateButton();
        showLogErrorMessage(message);
    }

    @VisibleForTesting
    public void onDeleteMeetingSuccess() {
        // TODO: Implement
    }

    @VisibleForTesting
    public void onDeleteMeetingFailed(String message) {
        // TODO: Implement
    }


    @VisibleForTesting
    public void setRecipientAdapter(ArrayAdapter<Recipient> recipientAdapter) {
        this.recipientAdapter = recipientAdapter;
    }

    public long secToMillis(long seconds) {
        return seconds * 1000;
    }

    @VisibleForTesting
    public long millisToSec(long millis) {
        // Truncates toward zero, e.g. 1,999 ms gives 1 s, so sub-second parts of the picked time
        // are dropped.
        return millis / 1000;
    }

    @Override
    @Deprecated
    protected CoreFragment getFragment() {
        return super.getFragment();
    }

    @Nullable
    @Override
    public NavFragmentViewHolder getViewHolder() {
        return null;
    }

    @Override
    @Deprecated
    protected NewMeetingNavUi getNavFragment() {
        return super.getNavFragment();
    }

    @VisibleForTesting
    public void setDurationsAdapter(ArrayAdapter<NewMeetingNavUi.SuggestionItem> durationsAdapter) {
        this.durationsAdapter = durationsAdapter;
    }

    @VisibleForTesting
    public void setIsMeetingEditing(boolean meetingEditing) {
        isMeetingEditing = meetingEditing;
    }

    @VisibleForTesting
    public void setMeetingTitle(String meetingTitle) {
        this.meetingTitle = meetingTitle;
    }

    @VisibleForTesting
    public void setSelectedRecipients(ArrayList selectedRecipients) {
        this.selectedRecipients = selectedRecipients;
    }

    @VisibleForTesting
    public void setMeetingLocation(String meetingLocation) {
        this.meetingLocation = meetingLocation;
    }

    @VisibleForTesting
    public void setMeetingTime(long meetingTimeInMillis) {
        this.dateTimePickedInMillis = meetingTimeInMillis;
    }

    @VisibleForTesting
    public void setMeetingDuration(int meetingDuration) {
        this.meetingDuration = meetingDuration;
    }

    @VisibleForTesting
    public void setMeetingNotes(String meetingNotes) {
        this.meetingNotes = meetingNotes;
    }

    @VisibleForTesting
    public void setMeetingData(MeetingData meetingData) {
        this.meetingData = meetingData;
    }

    @VisibleForTesting
    public void setSearchTask(SearchExecutor searchExecutor) {
        this.searchTask = searchExecutor;
    }

    @VisibleForTesting
    public boolean isSearchTaskNull() {
        return searchTask == null;
    }

    @VisibleForTesting
    public boolean isLastServerSearchNull() {
        return lastServerSearch == null;
    }

    @VisibleForTesting
    public void logInfoMessage(String message) {
        Timber.i(message);
    }

    @VisibleForTesting
    public void showLogErrorMessage(String message) {
        Timber.e(message);
    }

    @VisibleForTesting
    public Recipient recipientFactory(Map<String, Object> data) {
        // A missing id becomes an empty string. The name comes from top-level fname and lname,
        // else from those keys in a nested "doc" map, else it is empty; e.g. {"id": 7, "fname":
        // "X", "lname": "Y"} gives id "7" and name "X Y".
        String id = data.containsKey("id") ? data.get("id").toString() : "";
        String name;

        if (data.containsKey("fname")) {
            // When fname is present, lname must be present too, since toString is called on its
            // value.
            name = data.get("fname").toString() + " " + data.get("lname").toString();
        } else if (data.containsKey("doc")) {
            name = (String) ((HashMap) data.get("doc")).get("fname") + " " + (String) ((HashMap) data.get("doc")).get("lname");
        } else {
            name = "";
        }

        return new Recipient(id, name);
    }

    @VisibleForTesting
    public boolean isMeetingEditing() {
        return isMeetingEditing;
    }

    @VisibleForTesting
    public String getMeetingTitle() {
        return meetingTitle;
    }

    @VisibleForTesting
    public Set<String> getSelectedRecipientIds() {
        // Built fresh from the current selection on every call, so ids are compared with Java
        // string equality and duplicates collapse.
        Set<String> selectedRecipientIds = new HashSet<>();
        for (Recipient recipient : selectedRecipients) {
            selectedRecipientIds.add(recipient.getId());
        }
        return selectedRecipientIds;
    }

    @VisibleForTesting
    public String getMeetingLocation() {
        return meetingLocation;
    }

    @VisibleForTesting
    public long getMeetingTime() {
        return dateTimePickedInMillis;
    }

    @VisibleForTesting
    public int getMeetingDuration() {
        return meetingDuration;
    }

    @VisibleForTesting
    public String getMeetingNotes() {
        return meetingNotes;
    }

    @VisibleForTesting
    public void restoreRecipients(MeetingData meetingData) {
        // Each participant goes through addRecipient, so the active user and duplicates are
        // skipped, rows are added, and the button state is re-checked.
        for (Map<String, Object> participant : meetingData.getParticipants()) {
            addRecipient(recipientFactory(participant));
        }
    }

    @VisibleForTesting
    public String getDurationLabelFromValue(int durationValue) {
        // Linear scan that returns the first suggestion whose duration matches; returns an empty
        // string when nothing matches or the suggestions have not been loaded yet.
        for (int i = 0; i < durationsAdapter.getCount(); i++) {
            NewMeetingNavUi.SuggestionItem item = durationsAdapter.getItem(i);
            if (CouchTyper.toInt(item.getValues().get("duration")) == durationValue) {
                return CouchTyper.toString(item.getValues().get("title"));
            }
        }
        return "";
    }

    @VisibleForTesting
    public String getActivePersonId() {
        // Reads the id from the active event's activated person; this id is excluded from the
        // suggestion lists.
        return mApp.getActiveEvent().getActivatedPerson().getId();
    }
}
