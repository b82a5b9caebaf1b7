/*
 * Shows one day's schedule by hosting a single child page inside a frame layout that it builds in
 * code. The page is rebuilt whenever the view is created and whenever busy slots arrive: showPage
 * copies this fragment's arguments, adds the current busy slots under ARG_SLOTS, and replaces
 * whatever page sits in the container. loadOwnerMeetingSchedule converts raw document maps into
 * busy slots before redrawing. The time picked on the page is forwarded to the listener held here.
 * The container id is kept in the instance state, so a restored child page finds the same
 * container.
 */
package com.prirero.android.modules.meeting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prirero.android.modules.meeting.data.MeetingBusySlots;
import com.prirero.android.utils.ObjectMapperFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Schedule of one day for a new meeting: hosts a {@link NewMeetingScheduleFragmentPage} built from
 * this fragment's arguments (the same keys the page reads) and refreshes it with the busy slots
 * loaded for the owner through {@link MeetingScheduleSourceConsumer}. The picked start time goes to
 * the {@link NewMeetingScheduleListener}.
 */
public class NewMeetingScheduleFragment extends Fragment {

    /**
     * Key for the merged busy slots handed to the page. It is put on a copy of this fragment's own
     * arguments, so it overrides any value under the same key there.
     */
    public static final String ARG_SLOTS = "slots";

    /**
     * Tag of the child page in the child fragment manager. Each replace swaps out the page that
     * sits in the container.
     */
    private static final String PAGE_TAG = "schedule_page";
    private static final String STATE_CONTAINER_ID = "container_id";

    private NewMeetingScheduleListener newMeetingScheduleListener;
    /**
     * Null until the first load. While it is null, the page gets no ARG_SLOTS beyond what the
     * arguments already carry.
     */
    private ArrayList<MeetingBusySlots.BusySlot> busySlots;
    /**
     * Id of the generated frame layout. It is kept across recreation because the child fragment
     * manager restores its page into the view with the id the page was committed to.
     */
    private int containerId;

    private void showPage() {
        // A load may arrive before the view exists or after it is gone, and committing into the
        // container would then fail. In that case the page is built later by onViewCreated, which
        // reads busySlots.
        if (!isAdded() || getView() == null) {
            return;
        }

        // The bundle is a copy, so adding the slots leaves this fragment's own arguments
        // unchanged.
        Bundle pageArguments = getArguments() != null ? new Bundle(getArguments()) : new Bundle();
        if (busySlots != null) {
            pageArguments.putSerializable(ARG_SLOTS, busySlots);
        }

        NewMeetingScheduleFragmentPage page = new NewMeetingScheduleFragmentPage();
        page.setArguments(pageArguments);
        // The listener is read when the page reports, not when the page is built. A listener set
        // after the page is shown still gets the time, and with no listener set the pick is
        // dropped.
        page.setNewMeetingScheduleListener(scheduledTimestamp -> {
            if (newMeetingScheduleListener != null) {
                newMeetingScheduleListener.onTimeScheduled(scheduledTimestamp);
            }
        });

        // Allowing state loss lets a load that finishes after the state was saved still replace
        // the page. That replacement may then be lost if the state is restored.
        getChildFragmentManager().beginTransaction()
                .replace(containerId, page, PAGE_TAG)
                .commitAllowingStateLoss();
    }

    /**
     * Takes the owner's busy slots from the loaded schedule documents and redraws the day with
     * them; documents that cannot be read as a schedule are skipped.
     */
    public void loadOwnerMeetingSchedule(List<Map<String, Object>> data) {
        // Slots from all documents are merged into one list. Null data yields an empty list, which
        // still replaces earlier slots and redraws the page with no busy times.
        ArrayList<MeetingBusySlots.BusySlot> slots = new ArrayList<>();

        if (data != null) {
            for (Map<String, Object> item : data) {
                try {
                    // convertValue throws IllegalArgumentException when a map does not fit
                    // MeetingBusySlots. Only that item is skipped and the loop goes on.
                    MeetingBusySlots schedule = ObjectMapperFactory.getObjectMapper().convertValue(item, MeetingBusySlots.class);
                    if (schedule != null && schedule.getBusySlots() != null) {
                        slots.addAll(schedule.getBusySlots());
                    }
                } catch (IllegalArgumentException e) {
                    Timber.w(e, "Unable to read meeting schedule");
                }
            }
        }

        busySlots = slots;
        showPage();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout pageContainer = new FrameLayout(inflater.getContext());
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_CONTAINER_ID)) {
            containerId = savedInstanceState.getInt(STATE_CONTAINER_ID);
        } else {
            // A fresh id is made only on first creation. A restored view reuses the saved one.
            containerId = View.generateViewId();
        }
        pageContainer.setId(containerId);
        pageContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return pageContainer;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showPage();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CONTAINER_ID, containerId);
    }

    public void setNewMeetingScheduleListener(NewMeetingScheduleListener newMeetingScheduleListener) {
        this.newMeetingScheduleListener = newMeetingScheduleListener;
    }

    /**
     * Receives the start of the slot the user picked, in epoch seconds.
     */
    public interface NewMeetingScheduleListener {
        void onTimeScheduled(long scheduledTimestamp);
    }
}
