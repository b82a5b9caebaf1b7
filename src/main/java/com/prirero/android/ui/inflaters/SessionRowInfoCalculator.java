/*
 * Reads a session row's render values into a SessionRowInfo. It takes the base session fields
 * first, then renders by key the tag text, its background, title and border colors, the track
 * indicator color, the start time and the registration value. SessionRowInflater decides
 * visibility and colors from these strings and treats empty as absent.
 */
package com.prirero.android.ui.inflaters;

import com.prirero.android.ui.inflaters.rowinfo.SessionRowInfo;
import com.prirero.android.utils.RenderValues;

/**
 * InfoBuilder for SessionRowInfo
 */
public class SessionRowInfoCalculator extends BaseSessionRowInfoCalculator<SessionRowInfo> {

    protected static final String TAG = SessionRowInflater.class.getSimpleName();

    private static final String START = "start";
    private static final String TAG_KEY = "tag";
    private static final String REGISTERED = "registered";
    private static final String TAG_COLOR = "tag_color";
    private static final String TAG_TITLE_COLOR = "tag_title_color";
    private static final String TAG_BORDER_COLOR = "tag_border_color";
    private static final String TRACK_INDICATOR_COLOR = "track_indicator_color";


    @Override
    protected SessionRowInfo createInfoObject() { return new SessionRowInfo(); }

    @Override
    public SessionRowInfo preCalculateRow(RenderValues renderValues) {
        SessionRowInfo rowInfo = super.preCalculateRow(renderValues);

        rowInfo.tag = renderString(renderValues, TAG_KEY);
        rowInfo.tagColor = renderString(renderValues, TAG_COLOR);
        rowInfo.tagTitleColor = renderString(renderValues, TAG_TITLE_COLOR);
        rowInfo.tagBorderColor = renderString(renderValues, TAG_BORDER_COLOR);
        rowInfo.trackIndicatorColor = renderString(renderValues, TRACK_INDICATOR_COLOR);

        rowInfo.start = renderString(renderValues, START);
        // Kept as text; the inflater parses it with Boolean.parseBoolean.
        rowInfo.registered = renderString(renderValues, REGISTERED);

        return rowInfo;
    }
}
