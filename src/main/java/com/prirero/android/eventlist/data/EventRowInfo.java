/*
 * Models one row of an event list, which is an event, an invitation or a section header,
 * identified by its id string. Equality and hashing use only that id. getCategory chooses the
 * group a row belongs to. It uses a coach category looked up by categoryId, or otherwise the
 * category keyed by the row's time status, which getTimeStatus derives from the active event, the
 * stage and the start and end times.
 */
package com.prirero.android.eventlist.data;

import androidx.core.util.Pair;

import com.google.common.base.Objects;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.Invitation;
import com.prirero.android.models.InvitationResponse;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.ui.inflaters.rowinfo.RowInfo;

import java.util.LinkedHashMap;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class EventRowInfo extends RowInfo {

	public enum Type { EVENT, INVITATION, HEADER }
	private static final long serialVersionUID = -4495443267116930104L;
	public enum StageStatus {
		PRODUCTION("PRODUCTION"),
		TESTING("TESTING"),
		UNKNOWN("UNKNOWN");

		private final String stageStatus;

		StageStatus(String stageStatus) {
			this.stageStatus = stageStatus;
		}

		/**
		 * The match ignores case, and any unmatched text, including null, gives UNKNOWN rather
		 * than an exception.
		 */
		public static StageStatus fromString(String status) {
			for (StageStatus stageStatus : StageStatus.values()) {
				if (stageStatus.stageStatus.equalsIgnoreCase(status)) {
					return stageStatus;
				}
			}
			return UNKNOWN;
		}

		public String getStageStatusString() {
			return this.stageStatus;
		}
	}

	public String id;
	public String title;
	public int order;
	public Type type;
	public PrireRoEvent event;
	public Invitation invitation;
	public PrireRoEvent parentEvent;
	public String username;
	public String categoryId;
	public String subtitle;
	public StageStatus stage;
	public boolean isLocked;
	public String imageBlogKey;

	public DateTime eventStart;
	public DateTime eventEnd;
	public DateTimeZone eventTimeZone;

	/**
	 * Header rows keep the given id unchanged, and getTimeStatus later parses it as a time status
	 * name.
	 */
	public EventRowInfo(String id) {
		this.id = id;
		type = Type.HEADER;
	}

	public EventRowInfo(Type type, String eventId, String id) {
		this.type = type;
		// Event and invitation ids join both parts with a colon, e.g. "e1" and "42" give "e1:42".
		this.id = eventId + ":" + id;
	}

	/**
	 * The time status category wins in two cases: when the row's event is the application's active
	 * event, or when categoryId is null. Otherwise it returns the first element of the coach entry
	 * for categoryId, and falls back to the time status category if there is no such entry.
	 */
	public InvitationResponse.Category getCategory(LinkedHashMap<String, InvitationResponse.Category> timeStatusCategories, LinkedHashMap<String, Pair<InvitationResponse.Category, EventRowInfo>> coachCategories) {
		if (event != null && PrireRoApplication.getInstance().getActiveEvent() != null) {
			if (event.getEventId().equals(PrireRoApplication.getInstance().getActiveEvent().getEventId())) {
				return getTimeStatusCategory(timeStatusCategories);
			}
		}
		if (categoryId == null) {
			return getTimeStatusCategory(timeStatusCategories);
		}
		return coachCategories.get(categoryId) != null ? coachCategories.get(categoryId).first : getTimeStatusCategory(timeStatusCategories);
	}

	private InvitationResponse.Category getTimeStatusCategory(LinkedHashMap<String, InvitationResponse.Category> timeStatusCategories) {
		// The key is the lowercased enum name, e.g. PAST looks up "past". The result is null if
		// the map has no such key.
		return timeStatusCategories.get(getTimeStatus().name().toLowerCase());
	}

	public PrireRoEvent.EventTimeStatus getTimeStatus() {
		if (type == Type.HEADER) {
			return PrireRoEvent.EventTimeStatus.fromString(id);
		}
		// The checks run in a fixed order: active event, then testing stage, then unknown dates,
		// then end in the past, then start in the future. An event whose end has passed therefore
		// reports PAST even if it is in testing only when not TESTING first.
		if (event != null && event.equals(PrireRoApplication.getInstance().getActiveEvent())) {
			return PrireRoEvent.EventTimeStatus.SELECTED;
		} else if (stage != null && stage == StageStatus.TESTING) {
			return PrireRoEvent.EventTimeStatus.TESTING;
		} else if (eventStart == PrireRoEvent.UNKNOWN_DATE_TIME || eventEnd == PrireRoEvent.UNKNOWN_DATE_TIME) {
			return PrireRoEvent.EventTimeStatus.UNKNOWN;
		} else if (eventEnd.isBeforeNow()) {
			return PrireRoEvent.EventTimeStatus.PAST;
		} else if (eventStart.isAfterNow()) {
			return PrireRoEvent.EventTimeStatus.UPCOMING;
		} else {
			return PrireRoEvent.EventTimeStatus.CURRENT;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof EventRowInfo)) {
			return false;
		}

		EventRowInfo that = (EventRowInfo) obj;
		// Only id is compared, so rows of different type or content with the same id are equal.
		return Objects.equal(this.id, that.id);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(id);
	}
}
