/*
 * Builds the rows of an event list for a RecyclerView, where each row is an event, an invitation
 * or a category header, and lets the user narrow the rows by time filter and by search text.
 * refreshEventList sorts the incoming rows, inserts one header before each category's first row
 * and stores the result in allEvents; eventsToShow is the visible subset that the adapter actually
 * renders. filter and search recompute a row-to-visible map and then insert or remove rows one at
 * a time, so RecyclerView gets item-level change notifications. Category data lives in two static
 * maps shared by every instance and by EventRowComparator, and initSections rebuilds them. The
 * static preCalculate methods turn events, invitations and categories into EventRowInfo rows away
 * from the main thread.
 */
package com.prirero.android.eventlist.adapter;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.util.Pair;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.adapters.recyclerviews.RecyclerModelAdapter;
import com.prirero.android.api.PrireRoNode;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.eventlist.data.EventRowInfo;
import com.prirero.android.eventlist.view.EventListFilterLayout;
import com.prirero.android.helpers.NumberUtils;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.Invitation;
import com.prirero.android.models.InvitationResponse;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.navdoc.RenderableNavDoc;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import timber.log.Timber;

@SuppressWarnings("unused")
public class EventAdapter extends RecyclerModelAdapter<RenderableNavDoc, EventAdapter.EventViewHolder, EventRowInfo> {

	protected static final String TAG = EventAdapter.class.getSimpleName();
	/**
	 * One holder class serves both view types; header rows only ever use title.
	 */
	public static class EventViewHolder extends ViewHolder {

        public ImageView icon;
        public View iconOverlay;
        public TextView title;
        public TextView dates;
        public TextView location;
        public TextView username;

        public EventViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.eventIcon);
            iconOverlay = itemView.findViewById(R.id.iconOverlay);
            title = itemView.findViewById(R.id.title);
            dates = itemView.findViewById(R.id.eventDates);
            location = itemView.findViewById(R.id.eventLocation);
            username = itemView.findViewById(R.id.eventUsername);
        }
    }

    /**
     * Values returned by getItemViewType and passed back into onCreateViewHolder to pick the
     * layout.
     */
    public static final int VIEW_TYPE_SECTION = 1;
    public static final int VIEW_TYPE_CONTENT = 2;

    protected static final PrireRoApplication app = PrireRoApplication.getInstance();
    /**
     * Callbacks for row clicks and for each visibility update made by filter or search.
     */
    public interface EventAdapterListener {
        public void onItemClick(View v, int position, EventRowInfo item);
        public void onItemLongClick(View v, int position, EventRowInfo item);
        public void onListFiltered();
    }
    
    /**
     * Caches icons on disk and shows the event placeholder drawable while an icon is loading.
     */
    private DisplayImageOptions imageOptions = app.getImageOptionBuilder().cacheOnDisk(true)
			.showImageOnLoading(AppCompatResources.getDrawable(PrireRoApplication.getInstance(), R.drawable.event_placeholder))
            .build();

    /**
     * Maps a category id to its Category, including the built-in selected category; shared by all
     * instances and read by EventRowComparator.
     */
    private static LinkedHashMap<String, InvitationResponse.Category> categories = new LinkedHashMap<>();
    /**
     * Maps a category id to that category and its header row for every category except selected;
     * insertion order follows the sorted category list from initSections.
     */
    private static LinkedHashMap<String, Pair<InvitationResponse.Category, EventRowInfo>> headers = new LinkedHashMap<>();
    /**
     * Rows currently rendered, always a subset of allEvents kept in comparator order by
     * showEventRow.
     */
    private List<EventRowInfo> eventsToShow = new ArrayList<>();
    private List<EventRowInfo> allEvents = new ArrayList<>();
    private EventAdapterListener mEventAdapterListener;
    /**
     * Null or empty means no search narrowing.
     */
    private String searchTerm;
    /**
     * Null means no time filter, so every row passes the filter step.
     */
    private EventListFilterLayout.FilterType currentFilter;
    private boolean adminMode;

    /**
     * Reads the admin flag on a background task, so adminMode stays false until that task has run,
     * and rows bound before then hide the username. initSections(null) fills the static maps with
     * the built-in time-status sections before any list arrives.
     */
    public EventAdapter(EventAdapterListener listener) {
        mEventAdapterListener = listener;
        new SimpleTask() {
            @Override
            protected void doInBackground() {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext());
                adminMode = prefs.getBoolean("adminMode", false);
            }
        }.execute();
        initSections(null);
    }
    
    /**
     * Uses the event's node URL and id when the row has an event, otherwise the invitation's. When
     * no node URL is available, nothing is loaded and the view is left unchanged.
     */
    protected void displayImage(EventViewHolder holder, EventRowInfo item) {
        String eventNodeUrl = item.event != null ? item.event.getNodeUrl() : item.invitation.nodeUrl;
        String eventID = item.event != null ? item.event.getEventId() : item.invitation.eid;
        if(eventNodeUrl != null) {
            String imageUrl = PrireRoNode.eventIconUrl(eventNodeUrl + "/api/v1/", eventID);
            // Cancels any load still bound to this recycled ImageView, so an older request cannot
            // replace the new icon.
            ImageLoader.getInstance().cancelDisplayTask(holder.icon);
            ImageLoader.getInstance().displayImage(imageUrl, holder.icon, imageOptions);
        }
    }

    @Override
    public int getItemCount() {
        return eventsToShow.size();
    }

    @Override
    public int getItemViewType(int position) {
        return eventsToShow.get(position).type == EventRowInfo.Type.HEADER ? VIEW_TYPE_SECTION : VIEW_TYPE_CONTENT;
    }

    /**
     * Header rows get only their title; event and invitation rows also get dates, city, the
     * invitation overlay, icon, click handlers and, in admin mode, the user name.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public void onBindViewHolder(@NonNull final EventViewHolder holder, final int position) {
        final EventRowInfo eventInfo = eventsToShow.get(position);

        holder.title.setText(eventInfo.title);

        if (eventInfo.type == EventRowInfo.Type.HEADER) {
            return;
        }
        
        DateTimeFormatter format = DateTimeFormat.shortDate();
        
        // If either end of the range is unknown, the date line is left blank instead of showing
        // half a range.
        if(eventInfo.eventStart == PrireRoEvent.UNKNOWN_DATE_TIME || eventInfo.eventEnd == PrireRoEvent.UNKNOWN_DATE_TIME){
        	holder.dates.setText("");
        } else {
        	// Without a time zone, the formatter uses the default zone.
        	if (eventInfo.eventTimeZone != null) {
        		format = format.withZone(eventInfo.eventTimeZone);
        	}
            String dateFrom = format.print(eventInfo.eventStart);
            String dateTo = format.print(eventInfo.eventEnd);
            holder.dates.setText(dateFrom + " - " + dateTo);
        }
        String location = "";
        // The city sits in a nested venue map, either in the event description or in the
        // invitation. A missing venue or a value of the wrong type throws, and the exception is
        // logged while the location stays empty.
        try {
            location = eventInfo.event != null ?
                    (String) ((LinkedHashMap) eventInfo.event.getEventDescription().get("venue")).get("city")
                    : eventInfo.invitation != null ?
                    (String) ((LinkedHashMap) eventInfo.invitation.venue).get("city") : "";
        } catch (Exception e) {
            Timber.e("Couldn't get venue location");
        }
        holder.location.setText(location);
        holder.iconOverlay.setVisibility(eventInfo.invitation != null ? View.VISIBLE : View.GONE);
		displayImage(holder, eventInfo);

        // The listeners capture the position at bind time, not the holder's current adapter
        // position.
        holder.itemView.setOnClickListener(v -> mEventAdapterListener.onItemClick(v, position, eventInfo));

        holder.itemView.setOnLongClickListener(v -> {
            mEventAdapterListener.onItemLongClick(v, position, eventInfo);
			// Returning false leaves the long press unconsumed.
			return false;
        });

        if(adminMode) {
            holder.username.setVisibility(View.VISIBLE);
            if(eventInfo.username != null){
                holder.username.setText(eventInfo.username);
            } else {
                // The text is cleared first, so a recycled view doesn't show the previous row's
                // name while the lookup runs.
                holder.username.setText("");
                // Fetches the participant name from the node and stores it on the row, so later
                // binds of the same row use the cached value and skip the request.
                new SimpleTask() {
                    @Override
                    protected void doInBackground() throws IOException {
                        // The event supplies its own API URL; for an invitation, "/api/v1/" is
                        // appended to the bare node URL.
                        String nodeUrl = eventInfo.event != null ? eventInfo.event.getNodeApiUrl() : eventInfo.invitation.nodeUrl + "/api/v1/";
                        String eventID = eventInfo.event != null ? eventInfo.event.getEventId() : eventInfo.invitation.eid;
                        String personID = eventInfo.event != null ? eventInfo.event.getPersonId() : eventInfo.invitation.pid;
                        Response response = PrireRoNode.paxName(nodeUrl, eventID, personID);
                        ObjectMapper objectMapper = ObjectMapperFactory.getObjectMapper();
                        PrireRoEvent.PaxName paxName = objectMapper.readValue(response.body().byteStream(), PrireRoEvent.PaxName.class);
                        if(paxName != null){
                            eventInfo.username = paxName.getStringUserName();
                        }
                    }

                    @Override
                    protected void onSuccess() {
                        if(eventInfo.username != null){
                            holder.username.setText(Strings.nullToEmpty(eventInfo.username));
                        }
                    }
                }.execute();
            }
        } else {
            holder.username.setVisibility(View.GONE);
        }
    }

    /**
     * Content rows inflate row_event; any other type inflates the section layout.
     */
    @Override
    @NonNull
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        final View viewType;

        if (type == VIEW_TYPE_CONTENT) {
            viewType = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_event, parent, false);
        } else{
            viewType = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_event_section, parent, false);
        }

        return new EventViewHolder(viewType);
    }

    /**
     * The categories argument is passed to initSections, which adds the six built-in sections to
     * it and sorts it in place. The events list is also changed in place by the sort, the removal
     * and the header insertion. Any active filter or search is not reapplied; every row becomes
     * visible and the whole list is redrawn.
     */
    public void refreshEventList(List<EventRowInfo> events, List<InvitationResponse.Category> categories) {
        initSections(categories);
        Collections.sort(events, new EventRowComparator());
        // Only the first row of the sorted list is checked for the selected status.
        removeSelectedEventFromList(events);
        allEvents.clear();
        allEvents.addAll(addCategoriesInList(events));
        eventsToShow.clear();
        eventsToShow.addAll(allEvents);
        notifyDataSetChanged();
    }

    /**
     * Rows are matched with indexOf, that is by equals. Category headers stay even when their last
     * row is removed.
     */
    public void removeEvent(EventRowInfo eventInfo) {
        int index = allEvents.indexOf(eventInfo);
        if(index < 0) {
            return;
        }
        allEvents.remove(index);
        hideEventRow(eventInfo);
    }

    /**
     * Removes at most one row, and only when it is at index 0.
     */
    @VisibleForTesting
    public void removeSelectedEventFromList(List<EventRowInfo> events) {
        if(!events.isEmpty() && events.get(0).getTimeStatus() == PrireRoEvent.EventTimeStatus.SELECTED)
            events.remove(0);
    }

    /**
     * Walks the sorted rows and places each header just before the first non-header row of its
     * category, so a category with no rows gets no header. Headers already in the list are dropped
     * from the candidates, so none is added twice. The list is changed in place and returned.
     */
    private List<EventRowInfo> addCategoriesInList(List<EventRowInfo> events) {
        synchronized (this) {
            List<Pair<InvitationResponse.Category, EventRowInfo>> headersToAdd = new ArrayList<>(headers.values());
            Iterator<Pair<InvitationResponse.Category, EventRowInfo>> iterator = headersToAdd.iterator();
            // The loop ends early once every header has been placed.
            for (int i = 0; i < events.size() && !headersToAdd.isEmpty(); i++) {
                EventRowInfo event = events.get(i);

                if (event.type == EventRowInfo.Type.HEADER) {
                    continue;
                }
                while (iterator.hasNext()) {
                    EventRowInfo eventHeader = iterator.next().second;
                    if (events.contains(eventHeader)) {
                        iterator.remove();
                        continue;
                    }
                    // Categories are compared with ==, so both sides must resolve to the same
                    // Category instance.
                    if (event.getCategory(categories, headers) == eventHeader.getCategory(categories, headers)) {
                        events.add(i, eventHeader);
                        // The insert moves the current row to i + 1; this extra increment, plus
                        // the loop's own, moves past it. For example, with rows [A, B] in one
                        // category, the header goes in at 0, i becomes 1, and the next pass looks
                        // at B at index 2.
                        i++;
                        iterator.remove();
                        break;
                    }
                }
                // The iterator is rebuilt for each row, because the search for a match stops early
                // and the next row must check the remaining headers from the start.
                iterator = headersToAdd.iterator();
            }
        }
        return events;
    }

    public void filter(EventListFilterLayout.FilterType type) {
        currentFilter = type;
        Map<EventRowInfo, Boolean> filteredEvents = getEventsFromFiltersAndSearch();
        updateEventsVisibility(filteredEvents);
    }

    public void search(String searchTerm) {
        this.searchTerm = searchTerm;
        Map<EventRowInfo, Boolean> filteredEvents = getEventsFromFiltersAndSearch();
        updateEventsVisibility(filteredEvents);
    }

    /**
     * Each entry turns into a single insert or remove, and rows that are already in the requested
     * state are left as they are.
     */
    private void updateEventsVisibility(Map<EventRowInfo, Boolean> filteredAndSearchedEvents) {
        for (Map.Entry<EventRowInfo, Boolean> entry : filteredAndSearchedEvents.entrySet()) {
            if (entry.getValue()) {
                showEventRow(entry.getKey());
            } else {
                hideEventRow(entry.getKey());
            }
            if (mEventAdapterListener != null)
                mEventAdapterListener.onListFiltered();
        }
    }

    /**
     * Combines the time filter with the search. The search can only hide rows that the filter left
     * visible, and header rows keep whatever visibility the filter gave them.
     */
    private Map<EventRowInfo, Boolean> getEventsFromFiltersAndSearch() {
        Map<EventRowInfo, Boolean> filteredEvents = getFilteredEvents();

        List<EventRowInfo> eventsToFindSearchMatch = getEventsByVisibility(filteredEvents, true);

        if (Strings.isNullOrEmpty(searchTerm)) {
            for (EventRowInfo e : eventsToFindSearchMatch) {
                filteredEvents.put(e, true);
            }
        } else {
            for (EventRowInfo e : eventsToFindSearchMatch) {
                if (e.type == EventRowInfo.Type.HEADER)
                    continue;
                String eventTitle = e.title != null ? e.title : "";
                String eventSubtitle = e.subtitle != null ? e.subtitle : "";
                // Case-insensitive substring match on title or subtitle, using the default locale
                // for lower-casing. For example, "conf" matches a row titled "Annual Conference".
                if (eventTitle.toLowerCase().contains(searchTerm.toLowerCase())
                        || eventSubtitle.toLowerCase().contains(searchTerm.toLowerCase())) {
                    filteredEvents.put(e, true);
                } else {
                    filteredEvents.put(e, false);
                }
            }
        }
        return filteredEvents;
    }

    /**
     * Returns null only for a null map; otherwise a new list of keys whose value equals visible.
     */
    private List<EventRowInfo> getEventsByVisibility(Map<EventRowInfo, Boolean> events, boolean visible) {
        if (events == null) {
            return null;
        }
        List<EventRowInfo> result = new ArrayList<>();
        for (Map.Entry<EventRowInfo, Boolean> entry : events.entrySet()) {
            if (entry.getValue() == visible) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    /**
     * A header is shown when at least one non-header row in the list shares its category, checked
     * by reference as in addCategoriesInList.
     */
    private Map<EventRowInfo, Boolean> categoriesToShow(List<EventRowInfo> events) {
        Map<EventRowInfo, Boolean> result = new HashMap<>();
        for (Pair<InvitationResponse.Category, EventRowInfo> headerPair : headers.values()) {
            boolean showHeader = false;
            for (EventRowInfo eventInfo : events) {
                if (eventInfo.type == EventRowInfo.Type.HEADER) {
                    continue;
                }
                if (eventInfo.getCategory(categories, headers) == headerPair.second.getCategory(categories, headers)) {
                    showHeader = true;
                    break;
                }
            }
            result.put(headerPair.second, showHeader);
        }
        return result;
    }

    /**
     * With no time filter, every row is visible and each header's visibility comes from
     * categoriesToShow. With a filter, only non-header rows with the matching time status are
     * visible, and every header is hidden.
     */
    private Map<EventRowInfo, Boolean> getFilteredEvents() {
        Map<EventRowInfo, Boolean> filteredEvents = new HashMap<>();
        PrireRoEvent.EventTimeStatus timeStatus = filterToTimeStatus(currentFilter);

        if (timeStatus == null) {
            for(EventRowInfo event : allEvents){
                filteredEvents.put(event, true);
            }
            // These map entries override the true values just set for headers, so empty categories
            // are hidden.
            Map<EventRowInfo, Boolean> headers = categoriesToShow(allEvents);
            filteredEvents.putAll(headers);
        } else {
            for (EventRowInfo e : allEvents ) {
                if (e.getTimeStatus() == timeStatus && e.type != EventRowInfo.Type.HEADER) {
                    filteredEvents.put(e, true);
                } else {
                    filteredEvents.put(e, false);
                }
            }
        }
        return filteredEvents;
    }

    /**
     * Maps the UI filter to a time status. FUTURE becomes UPCOMING and ONGOING becomes CURRENT;
     * null or any other value means no filtering.
     */
    private PrireRoEvent.EventTimeStatus filterToTimeStatus(EventListFilterLayout.FilterType type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case PAST:
                return PrireRoEvent.EventTimeStatus.PAST;
            case FUTURE:
                return PrireRoEvent.EventTimeStatus.UPCOMING;
            case ONGOING:
                return PrireRoEvent.EventTimeStatus.CURRENT;
            case TESTING:
                return PrireRoEvent.EventTimeStatus.TESTING;
            default:
                return null;
        }
    }
    
    private void hideEventRow(EventRowInfo event) {
        int index = eventsToShow.indexOf(event);
        if (index < 0) {
            return;
        }

        // The index comes from indexOf, which uses equals, so the first equal row is removed and
        // RecyclerView is told its position.
        eventsToShow.remove(index);
        this.notifyItemRemoved(index);
    }

    /**
     * Inserts before the first visible row that the comparator ranks after the new row, or at the
     * end if there is none, which keeps eventsToShow sorted. For example, adding "A" to [upcoming
     * header, "B"]: against the header the comparator returns 1, and against "B" it is negative,
     * so "A" goes in at 1.
     */
    private void showEventRow(EventRowInfo event) {
        if (eventsToShow.contains(event)) {
            return;
        }

        EventRowComparator eventComparator = new EventRowComparator();

        int insertPosition = eventsToShow.size();

        for (int j = 0; j < eventsToShow.size(); j++) {
            int compare = eventComparator.compare(event, eventsToShow.get(j));
            if (compare < 0) {
                insertPosition = j;
                break;
            }
        }

        eventsToShow.add(insertPosition, event);
        this.notifyItemInserted(insertPosition);
    }

    /**
     * Appends six built-in sections: selected (order -1), testing, current, upcoming and past
     * (1000 to 1003), and unknown (9999). The list is then sorted and both static maps are rebuilt
     * from it. Callers' lists are changed in place, and a later category with a duplicate id
     * replaces the earlier one in both maps.
     */
    private void initSections(List<InvitationResponse.Category> categories) {

        if (categories == null) {
            categories = new ArrayList<>();
        }

        categories.add(timeStatusToCategory(PrireRoEvent.EventTimeStatus.SELECTED, -1));
        categories.add(timeStatusToCategory(PrireRoEvent.EventTimeStatus.TESTING, 1000));
        categories.add(timeStatusToCategory(PrireRoEvent.EventTimeStatus.CURRENT, 1001));
        categories.add(timeStatusToCategory(PrireRoEvent.EventTimeStatus.UPCOMING, 1002));
        categories.add(timeStatusToCategory(PrireRoEvent.EventTimeStatus.PAST, 1003));
        categories.add(timeStatusToCategory(PrireRoEvent.EventTimeStatus.UNKNOWN, 9999));
        Collections.sort(categories);

        EventAdapter.categories.clear();
        EventAdapter.headers.clear();

        for (InvitationResponse.Category category : categories) {
            EventAdapter.categories.put(category.id, category);
            // Ids are lower-case enum names, so the id is upper-cased to compare with SELECTED;
            // the selected section gets no header row.
            if (category.id.toUpperCase().equals(PrireRoEvent.EventTimeStatus.SELECTED.name())) {
                continue;
            }
            Pair<InvitationResponse.Category, EventRowInfo> pair = new Pair<>(category, preCalculateRowInfoForCategory(category));
            EventAdapter.headers.put(category.id, pair);
        }
    }

    /**
     * The id is the lower-cased status name and the title is a translated string. SELECTED and
     * UNKNOWN both use the "unknown" key.
     */
    private InvitationResponse.Category timeStatusToCategory(PrireRoEvent.EventTimeStatus timeStatus, int order) {
        InvitationResponse.Category category = new InvitationResponse.Category();
        category.id = timeStatus.name().toLowerCase();
        category.order = order;
        String key = "unknown";
        switch (timeStatus) {
            case PAST:
                key = "past_events";
                break;
            case UPCOMING:
                key = "future_events";
                break;
            case CURRENT:
                key = "ongoing_events";
                break;
            case TESTING:
                key = "testing_event";
        }
        category.name = TrHelper.getInstance().findWithDefaultLanguageOrUseTheEnglishFallback("eventslist.sections." + key);
        return category;
    }

    /**
     * Returns null for a null event. The title is the description's "title" in the system
     * language, falling back to the event id when that key is absent.
     */
    @WorkerThread
    public static EventRowInfo preCalculateRowInfoForEvent(PrireRoEvent event) {

        if (event == null) {
            return null;
        }

        EventRowInfo result = new EventRowInfo(EventRowInfo.Type.EVENT, event.getEventId(), event.getPersonId());

        result.event = event;
        if (event.getEventDescription().containsKey("title")) {
            result.title = TrHelper.getInstance().findWithSystemLanguage("title", event.getEventDescription());
        } else {
            result.title = event.getEventId();
        }

        result.imageBlogKey = event.getEventImageLocalFileName();

        result.eventStart = event.getStartDateTime();
        result.eventEnd = event.getEndDateTime();
        if (event.getTimeZone() != null) {

            // DateTimeZone.forID throws for an id it does not recognise.
            result.eventTimeZone = DateTimeZone.forID(event.getTimeZone());
        }
        result.isLocked = event.isLocked();
        result.categoryId = event.getCategoryId();
        result.stage = EventRowInfo.StageStatus.fromString(event.getStage());

        return result;
    }

    /**
     * The invitation is converted to a Map so TrHelper can look up the localised title and
     * subtitle; a missing field gives an empty string.
     */
    @WorkerThread
    public static EventRowInfo preCalculateRowInfoForInvitation(Invitation invitation) {

        EventRowInfo row = new EventRowInfo(EventRowInfo.Type.INVITATION, invitation.eid, invitation.pid);
        ObjectMapper objectMapper = ObjectMapperFactory.getObjectMapper();

        row.invitation = invitation;

        row.title = invitation.title != null ? TrHelper.getInstance().findWithSystemLanguage("title", objectMapper.convertValue(invitation, Map.class)) : "";
        row.subtitle = invitation.subtitle != null ? TrHelper.getInstance().findWithSystemLanguage("subtitle", objectMapper.convertValue(invitation, Map.class)) : "";

        // Start and end are given in epoch seconds and converted to milliseconds; for example, 90
        // seconds becomes 90000 ms.
        row.eventStart = new DateTime(TimeUnit.SECONDS.toMillis(invitation.startDate.longValue()));
        row.eventEnd = new DateTime(TimeUnit.SECONDS.toMillis(invitation.endDate.longValue()));

        String tz = invitation.timezone;
        if (tz != null) {
            row.eventTimeZone = DateTimeZone.forID(tz);
        }

        row.categoryId = invitation.categoryId;
        row.stage = EventRowInfo.StageStatus.fromString(invitation.stage);

        return row;
    }

    /**
     * Builds a header row from the category's id, display name and order; the comparator uses the
     * order to rank the header.
     */
    @WorkerThread
    public static EventRowInfo preCalculateRowInfoForCategory(InvitationResponse.Category category) {
        EventRowInfo categoryRow = new EventRowInfo(category.id);
        categoryRow.title = category.getName();
        categoryRow.order = category.order;
        categoryRow.categoryId = category.id;
        return categoryRow;
    }

    /**
     * Orders rows by their category's order, using the static maps. Within the same order, a
     * header comes first and other rows follow by case-sensitive title comparison. For example, a
     * row in upcoming (1002) sorts before one in past (1003) whatever the titles.
     */
    public static class EventRowComparator implements Comparator<EventRowInfo> {
        @Override
        public int compare(EventRowInfo lhs, EventRowInfo rhs) {
            if (lhs.getCategory(categories, headers).order == rhs.getCategory(categories, headers).order) {
                if (lhs.type == EventRowInfo.Type.HEADER) {
                    return -1;
                }

                if (rhs.type == EventRowInfo.Type.HEADER) {
                    return 1;
                }

                return lhs.title.compareTo(rhs.title);
            }
            return NumberUtils.compare(lhs.getCategory(categories, headers).order,
                    rhs.getCategory(categories, headers).order);
        }
    }
}
