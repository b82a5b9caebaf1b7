/*
 * Passes each list of rows loaded by a SourceConsumer, unchanged, to the schedule fragment's
 * loadOwnerMeetingSchedule.
 */
package com.prirero.android.modules.meeting;

import com.prirero.android.models.ds.SourceConsumer;

import java.util.List;
import java.util.Map;

public final class MeetingScheduleSourceConsumer implements SourceConsumer {
    private final NewMeetingScheduleFragment fragment;

    public MeetingScheduleSourceConsumer(NewMeetingScheduleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSourceLoaded(List<Map<String, Object>> data) {
        fragment.loadOwnerMeetingSchedule(data);
    }
}
