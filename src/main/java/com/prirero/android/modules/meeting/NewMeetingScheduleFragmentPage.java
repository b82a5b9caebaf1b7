/*
 * Draws one day of a meeting scheduler as a scrollable grid of 15-minute rows and lets the user
 * pick a start time from it. onCreateView reads the day, busy slots, allowed timeframes and
 * templates from the fragment arguments and builds the rows inside a SimpleTask. It then attaches
 * the rows and, once layout has run, overlays the busy slots through loadSlots, which measures the
 * first row. A row click goes through setSlot, which either reports the row start to the listener
 * or opens TimePickerFragment to refine it. The picker reaches the page through a static field and
 * only accepts times inside the allowed timeframes, when any are given.
 */
package com.prirero.android.modules.meeting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.R;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.modules.meeting.data.MeetingBusySlots;
import com.prirero.android.modules.meeting.data.MeetingNavDoc;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.joda.time.Interval;

public class NewMeetingScheduleFragmentPage extends Fragment {
    protected static final TrHelper mTrHelper = TrHelper.getInstance();
    protected static final String TAG = NewMeetingScheduleFragmentPage.class.getSimpleName();
    protected Context context;
    protected ScrollView scrollView;
    protected RelativeLayout relativeLayout;
    protected LinearLayout linearLayout;
    protected HashMap<String, Object> renderMapping;
    protected NavDoc.RenderInfo.PaginationTemplates pagination;
    /**
     * Allowed booking windows. When this list is empty every row is clickable; otherwise only rows
     * starting inside one of the windows are clickable.
     */
    protected List<Interval> timeframes = new ArrayList<Interval>();
    /**
     * The day shown on this page. Its start is row 0, and its length divided by 900 s gives the
     * row count.
     */
    protected Interval day;
    protected List<MeetingBusySlots.BusySlot> busySlots;
    /**
     * The current meeting's timestamp and duration are both in seconds. They come from
     * Bundle.getInt, which yields 0 when the key is absent.
     */
    protected Integer currentMeetingTimestamp;
    protected Integer currentMeetingDuration;
    protected MeetingNavDoc.AvailabilityNavDoc availabilityDoc;
    /**
     * Pixel height of one 15-minute row. Row positions and slot heights are multiples of this
     * value.
     */
    protected int densityRowHeight;
    protected float displayDensity;
    private NewMeetingScheduleFragment.NewMeetingScheduleListener newMeetingScheduleListener;

    /**
     * Rounds num to the nearest multiple, with halves rounding up. For example, with multiple 15,
     * num 22 has remainder 7, which is below 7.5, so the result is 15; num 23 has remainder 8, so
     * the result is 38 - 8 = 30. A multiple of 0 returns num unchanged.
     */
    protected int findClosestMultiple(int num, int multiple) {
        if (multiple == 0) {
            return num;
        }

        int remainder = num % multiple;
        if (remainder >= (multiple / 2.0)) {
            num += multiple;
        }

        return (num - remainder);
    }

    /**
     * Overlays one TextView per busy slot on the row grid. It depends on the rows already being
     * laid out, because it measures the first row's line image to find the column width and
     * origin.
     */
    protected void loadSlots() {
        RelativeLayout.LayoutParams lp;
        // Child 0 is the row list added in onSuccess. Everything after it is a slot view from an
        // earlier call, so repeated calls replace slots instead of stacking them.
        relativeLayout.removeViews(1, relativeLayout.getChildCount() - 1);
        ImageView subText = (ImageView) linearLayout.getChildAt(0).findViewById(R.id.line);
        int subWidth = (subText.getRight() - subText.getLeft());
        int subBottom = subText.getBottom();
        int subLeft = subText.getLeft();
        final Map ownerSlots = (Map) renderMapping.get("owner_slots");
        final Map inviteesSlots = (Map) renderMapping.get("invitees_slots");
        final ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
        int index = 0;

        // The old slot views have already been removed above, so a null slot list leaves an empty
        // grid.
        if (busySlots == null) return;

        for (MeetingBusySlots.BusySlot slot : busySlots) {
            // Jackson turns the slot bean into a map so that the mustache title templates can
            // refer to its properties by name.
            Map map = mapper.convertValue(slot, Map.class);
            RenderValues mapping = new RenderValues();
            mapping.putAll(map);

            TextView instructions = new TextView(context);
            // The width is half the column, because own and other slots sit side by side. The
            // height covers whole rows: a 3600 s slot spans 3600 / 900 = 4 rows, minus a small
            // gap.
            lp = new RelativeLayout.LayoutParams((subWidth / 2) - toDensity(4),
                    ((slot.getDuration() / 900) * densityRowHeight) - toDensity(3));
            // each row represents a 15 minute (900 s) slot
            int top = ((slot.getStartTime() - (int) (day.getStartMillis() / 1000)) / 900) * densityRowHeight;
            // The integer division above snaps top to the start of the slot's row. These lines
            // recover the leftover offset within that row. For example, a slot starting 1350 s
            // after the day start has startRow 1 and a rowStart 900 s into the day. The remaining
            // 450 s is half a row, so with a row height of 40 px the offset is 20 px plus 1 dp.
            long startRow = (slot.getStartTime() - day.getStartMillis() / 1000) / 900;
            long rowStart = day.getStartMillis() / 1000 + startRow * 900;
            // offset of the slot start within its row
            int baseline_pixel = Math.round((slot.getStartTime() - rowStart) / 900f * densityRowHeight);
            baseline_pixel += toDensity(1);
            // Personal meetings use the left half with the owner template. Every other slot type
            // uses the right half with the invitees template.
            if (slot.getSlotType() == MeetingBusySlots.SlotType.PersonalMeeting) {
                instructions.setBackgroundResource(R.drawable.meeting_schedule_own);
                instructions.setText(MustacheHelper.execute((String) ownerSlots.get("title"), mapping));
                lp.setMargins(subLeft + toDensity(1), subBottom + top + baseline_pixel, 0, 0);
            } else {
                instructions.setBackgroundResource(R.drawable.meeting_schedule_other);
                instructions.setText(MustacheHelper.execute((String) inviteesSlots.get("title"), mapping));
                lp.setMargins(subLeft + subWidth / 2 + toDensity(1), subBottom + top + baseline_pixel, 0, 0);
            }
            instructions.setLayoutParams(lp);
            instructions.setEllipsize(TextUtils.TruncateAt.END);
            instructions.setGravity(Gravity.TOP | Gravity.LEFT);
            instructions.setPadding(toDensity(4), toDensity(2), toDensity(4), toDensity(2));
            instructions.setTextColor(Color.WHITE);
            instructions.setTypeface(null, Typeface.BOLD);
            // Pre-increment inserts slots at index 1, 2 and so on, which keeps the row list at
            // index 0 as loadSlots expects.
            relativeLayout.addView(instructions, ++index);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page is not retained, so on recreation its state is rebuilt entirely from the
        // arguments in onCreateView.
        setRetainInstance(false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every input is read from the arguments. A missing "timeframes" or "day" argument would
        // leave that field null, and the row building below dereferences both.
        context = getActivity();
        availabilityDoc = (MeetingNavDoc.AvailabilityNavDoc) getArguments().getSerializable("availability");
        pagination = (NavDoc.RenderInfo.PaginationTemplates) getArguments().getSerializable("pagination_mapping");
        renderMapping = (HashMap<String, Object>) getArguments().getSerializable("render_mapping");
        currentMeetingTimestamp = getArguments().getInt("current_meeting_timestamp");
        currentMeetingDuration = getArguments().getInt("current_meeting_duration");
        densityRowHeight = getArguments().getInt("density_height");
        timeframes = (List<Interval>) getArguments().getSerializable("timeframes");
        day = (Interval) getArguments().getSerializable("day");
        busySlots = (List<MeetingBusySlots.BusySlot>) getArguments().getSerializable("slots");
        displayDensity = getResources().getDisplayMetrics().density;

        // The view hierarchy is ScrollView, then RelativeLayout, then the vertical LinearLayout of
        // rows (attached only in onSuccess), with slot views stacked over it in the
        // RelativeLayout.
        scrollView = new ScrollView(context);
        LayoutParams sv_params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        scrollView.setLayoutParams(sv_params);
        scrollView.setFillViewport(true);
        scrollView.setWillNotCacheDrawing(true);

        relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams rl_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rl_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rl_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(rl_params);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setClipChildren(false);
        linearLayout.setClipToPadding(false);

        // Rows are created in doInBackground into the detached linearLayout. onSuccess then
        // attaches them and schedules the slot overlay.
        new SimpleTask() {
            private int count;

            @Override
            protected void doInBackground() throws Exception {
                // -1 for both bounds makes the test i >= numRows && i < lastRow false for every
                // row, so no row is highlighted unless the block below sets them.
                int numRows = -1;
                int lastRow = -1;

                try {
                    String startTimeFormatted = NewMeetingScheduleFragmentPage.this.pagination.getSelectedStartTime();
                    RenderValues mapping = new RenderValues();
                    mapping.put("value", NewMeetingScheduleFragmentPage.this.currentMeetingTimestamp);
                    // The selected-start template is rendered with the current meeting timestamp
                    // and parsed as seconds. A null template or a non-numeric result throws, and
                    // the catch below keeps the -1 bounds.
                    int startTimeSeconds = Integer.valueOf(MustacheHelper.execute(startTimeFormatted, mapping));
                    int startTimestamp = (int) (NewMeetingScheduleFragmentPage.this.day.getStartMillis() / 1000);
                    int endTimestamp = (int) (NewMeetingScheduleFragmentPage.this.day.getEndMillis() / 1000);
                    if (startTimeSeconds > startTimestamp && (startTimeSeconds < endTimestamp)) {
                        // This finds the highlighted rows. For example, a start 3600 s after the
                        // day start gives numRows 4, and a duration of 1800 s gives lastRow 6, so
                        // rows 4 and 5 are tinted.
                        numRows = ((startTimeSeconds - startTimestamp) / 900);
                        if (NewMeetingScheduleFragmentPage.this.currentMeetingDuration > 900) {
                            lastRow = numRows + (NewMeetingScheduleFragmentPage.this.currentMeetingDuration / 900);
                        } else {
                            lastRow = numRows;
                        }
                    }
                } catch (Exception e) {
                    // the current meeting is left unhighlighted
                }

                // One row per 900 s of the day, so a 24-hour interval gives 86400 / 900 = 96 rows.
                count = (int) ((NewMeetingScheduleFragmentPage.this.day.getEndMillis() - NewMeetingScheduleFragmentPage.this.day.getStartMillis()) / 1000)
                        / 900;
                PrireRoLog.v(TAG, "Returning count: " + count);

                // This formatter uses the device's default time zone, so labels show local
                // wall-clock times.
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

                for (int i = 0; i < count; i++) {
                    final int slotStartSeconds = ((int) (NewMeetingScheduleFragmentPage.this.day.getStartMillis() / 1000) + i * 900);
                    View row = inflater.inflate(R.layout.row_meeting_schedule, NewMeetingScheduleFragmentPage.this.linearLayout, false);
                    ViewGroup.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, NewMeetingScheduleFragmentPage.this.densityRowHeight);
                    row.setLayoutParams(lp);
                    if (i >= numRows && i < lastRow) {
                        row.setBackgroundColor(Color.parseColor("#9EB9DB"));
                    }
                    TextView rowTime = (TextView) row.findViewById(R.id.time);
                    String dateStr = timeFormat.format(new Date(slotStartSeconds * 1000L));
                    rowTime.setText(dateStr);
                    View hideText = rowTime;

                    // Only every fourth row, one per hour from the day start, shows its time
                    // label. INVISIBLE keeps the label's space so the columns stay aligned.
                    if (i % 4 != 0) {
                        hideText.setVisibility(View.INVISIBLE);
                    }

                    ImageView line = (ImageView) row.findViewById(R.id.line);
                    // Odd rows hide the line. Rows with i % 4 == 0 get a solid line and rows with
                    // i % 4 == 2 get a dashed one, giving solid hour and dashed half-hour marks.
                    if ((i + 1) % 2 == 0) {
                        line.setVisibility(View.INVISIBLE);
                    } else {
                        if ((i + 2) % 4 == 0) {
                            line.setImageResource(R.drawable.black_dashed_line);
                        } else {
                            line.setImageResource(R.drawable.black_simple_line);
                        }
                    }
                    row.setTag(i);
                    // With no timeframes every row is clickable. Otherwise the row must start
                    // inside some timeframe, with both ends inclusive.
                    if (NewMeetingScheduleFragmentPage.this.timeframes.isEmpty()) {
                        row.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NewMeetingScheduleFragmentPage.this.setSlot(slotStartSeconds);
                            }
                        });
                    } else {
                        for (Interval timeframe : NewMeetingScheduleFragmentPage.this.timeframes) {
                            long startSeconds = slotStartSeconds;
                            long timeframeStartSeconds = timeframe.getStartMillis() / 1000L;
                            long timeframeEndSeconds = timeframe.getEndMillis() / 1000L;
                            if (startSeconds >= timeframeStartSeconds && startSeconds <= timeframeEndSeconds) {
                                // A matching row gets color 0, which clears the grey set by
                                // earlier non-matching timeframes and also any current-meeting
                                // tint set above. The break stops later timeframes from greying
                                // the row again.
                                row.setBackgroundColor(0);
                                row.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        NewMeetingScheduleFragmentPage.this.setSlot(slotStartSeconds);
                                    }
                                });
                                break;
                            } else {
                                // Grey marks rows outside the timeframe checked so far. It stays
                                // only if no later timeframe matches.
                                row.setBackgroundColor(Color.parseColor("#E8E8E8"));
                            }
                        }
                    }
                    NewMeetingScheduleFragmentPage.this.linearLayout.addView(row, i);
                }
            }

            @Override
            protected void onSuccess() {
                // Index 0 is the position loadSlots leaves untouched when it clears old slot
                // views.
                NewMeetingScheduleFragmentPage.this.relativeLayout.addView(NewMeetingScheduleFragmentPage.this.linearLayout, 0);
                // Posting defers loadSlots until after a layout pass, so the line image it
                // measures has real bounds.
                NewMeetingScheduleFragmentPage.this.relativeLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        NewMeetingScheduleFragmentPage.this.loadSlots();
                        if (!NewMeetingScheduleFragmentPage.this.timeframes.isEmpty()) {
                            // 40 rows of 15 minutes scrolls 10 hours into the day. This happens
                            // only when timeframes restrict the choice.
                            int scroll = NewMeetingScheduleFragmentPage.this.densityRowHeight * 40;
                            NewMeetingScheduleFragmentPage.this.scrollView.smoothScrollTo(0, scroll);
                        }
                    }
                });
            }

        }.execute();

        scrollView.addView(relativeLayout);
        return scrollView;
    }

    /**
     * The listener must be set through setNewMeetingScheduleListener before any slot is chosen,
     * otherwise this call has no target.
     */
    protected void onTimeScheduled(long scheduledTimestamp) {
        newMeetingScheduleListener.onTimeScheduled(scheduledTimestamp);
    }

    public void setNewMeetingScheduleListener(NewMeetingScheduleFragment.NewMeetingScheduleListener newMeetingScheduleListener) {
        this.newMeetingScheduleListener = newMeetingScheduleListener;
    }

    /**
     * Sets schedule upon user click.
     * <p/>
     * There are two options based on context.
     * 1. If start time selection is disabled then the timestamp is scheduled directly.
     * 2. If start time selection is enabled then open the dialog to allow user setup the time start.
     *
     * @param scheduledTimestamp - Scheduled timestamp selected by user
     */
    protected void setSlot(long scheduledTimestamp) {
        if (availabilityDoc.isStartDateEnabled()) {
            // newInstance also stores this page in the picker's static field, which the picker
            // uses to validate and report the chosen time.
            TimePickerFragment picker = TimePickerFragment.newInstance(scheduledTimestamp, this);
            picker.show(getFragmentManager(), "timePicker");
        } else {
            onTimeScheduled(scheduledTimestamp);
        }
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel. At density 1.5, 4 dp gives 6.0 + 0.5 =
     * 6.5, which truncates to 6 px.
     */
    protected int toDensity(int value) {
        return (int) (value * displayDensity + 0.5f);
    }

    public static class TimePickerFragment extends DialogFragment {
        /**
         * Static, so it is shared by all picker instances and points at the page that opened the
         * most recent picker.
         */
        protected static NewMeetingScheduleFragmentPage mNewMeetingScheduleFragmentPage;
        protected Calendar calendar;

        /**
         * Both bounds are inclusive, so a time equal to an interval's end still counts as inside.
         */
        private boolean checkTimeInsideInterval(long timeStampMillis, Interval interval) {
            return timeStampMillis >= interval.getStartMillis() && timeStampMillis <= interval.getEndMillis();
        }

        /**
         * Takes seconds and compares in milliseconds. With no timeframes every time is valid;
         * otherwise the time must fall in at least one interval.
         */
        private boolean checkValidDate(long dateInSec) {
            boolean isValid = true;
            if (!mNewMeetingScheduleFragmentPage.timeframes.isEmpty()) {
                isValid = false;
                for (Interval interval : mNewMeetingScheduleFragmentPage.timeframes) {
                    if (checkTimeInsideInterval(TimeUnit.SECONDS.toMillis(dateInSec), interval)) {
                        isValid = true;
                    }
                }
            }
            return isValid;
        }

        /**
         * Creates new Fragment instance with appropriate args set.
         *
         * @param scheduledTimestamp                             - time to pick up
         * @param newMeetingScheduleFragmentPage we're opening the fragment on
         * @return new instance of {@link TimePickerFragment} to show
         */
        static TimePickerFragment newInstance(long scheduledTimestamp, NewMeetingScheduleFragmentPage newMeetingScheduleFragmentPage) {
            mNewMeetingScheduleFragmentPage = newMeetingScheduleFragmentPage;
            TimePickerFragment timePickerFrag = new TimePickerFragment();
            Bundle args = new Bundle();
            args.putLong("time", scheduledTimestamp);
            timePickerFrag.setArguments(args);
            return timePickerFrag;
        }

        /**
         * Only the hour and minute change. The date, seconds and milliseconds come from the seeded
         * timestamp. An invalid time leaves the dialog open and reports nothing.
         */
        private void onTimeSet(int hour, int minutes) {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minutes);

            long time = calendar.getTimeInMillis();
            long dateInSec = TimeUnit.MILLISECONDS.toSeconds(time);
            if (checkValidDate(dateInSec)) {
                if (mNewMeetingScheduleFragmentPage != null) {
                    TimePickerFragment.this.dismiss();
                    mNewMeetingScheduleFragmentPage.onTimeScheduled(dateInSec);
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            getDialog().setTitle(mTrHelper.find("newmeeting_nav.start_time"));
            // The calendar uses the default time zone, so the picker shows the local hour and
            // minute of the slot start passed in "time" (in seconds).
            calendar = new GregorianCalendar();
            long timestamp = getArguments().getLong("time");
            calendar.setTimeInMillis(TimeUnit.SECONDS.toMillis(timestamp));

            final View rootView = inflater.inflate(R.layout.timepicker_dialog, container,
                    false);

            final TimePicker timePicker = (TimePicker) rootView.findViewById(R.id.timePicker);
            // The picker follows the device's 12- or 24-hour setting.
            timePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

            final Button doneButton = (Button) rootView.findViewById(R.id.done);
            doneButton.setText(mTrHelper.find("general.done"));
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTimeSet(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                }
            });

            // Re-validates on every change, so the Done button is disabled whenever the chosen
            // time lies outside all allowed timeframes.
            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minute);
                    long time = calendar.getTimeInMillis();
                    long dateInSec = TimeUnit.MILLISECONDS.toSeconds(time);
                    if (checkValidDate(dateInSec)) {
                        doneButton.setEnabled(true);
                    } else {
                        doneButton.setEnabled(false);
                    }
                }
            });

            return rootView;
        }
    }
}
