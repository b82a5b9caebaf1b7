/*
 * Adapts the SourceConsumer callback to the meeting navigation presenter: loaded rows are
 * forwarded with the key given at construction, so the presenter can tell sources apart.
 */
package com.prirero.android.modules.meeting;

import com.prirero.android.models.ds.SourceConsumer;

import java.util.List;
import java.util.Map;

public final class MeetingNavSourceConsumer implements SourceConsumer {
    private final NewMeetingNavPresenter presenter;
    private final String key;

    public MeetingNavSourceConsumer(NewMeetingNavPresenter presenter, String key) {
        this.presenter = presenter;
        this.key = key;
    }

    @Override
    public final void onSourceLoaded(List<Map<String, Object>> data) {
        presenter.onParticipantsSourceLoaded(key, data);
    }
}
