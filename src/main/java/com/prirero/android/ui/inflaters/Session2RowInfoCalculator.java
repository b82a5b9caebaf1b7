/*
 * Reads a session row's render values into a Session2RowInfo. After the base session fields, it
 * renders start, end, full-line title, tag, registration, tag colors and the end-date-hidden flag.
 * The three public keys double as placeholder names that Session2RowInflater looks for inside
 * theme values, so renaming one changes both the render lookup and the theme matching.
 */
package com.prirero.android.ui.inflaters;

import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.ui.inflaters.rowinfo.Session2RowInfo;
import com.prirero.android.utils.RenderValues;

/**
 * Row info calculator for Session2RowInflater rows
 */
public class Session2RowInfoCalculator extends BaseSessionRowInfoCalculator<Session2RowInfo> {

    protected static final String TAG = Session2RowInflater.class.getSimpleName();

    private static final String START = "start";
    private static final String END = "end";
    private static final String FULL_LINE_TITLE = "full_line_title";
    private static final String TAG_KEY = "tag";
    private static final String REGISTERED = "registered";
    public static final String TAG_COLOR = "tag_color";
    public static final String TAG_FONT_COLOR = "tag_font_color";
    public static final String END_DATE_HIDDEN = "end_date_hidden";

    @Override
    protected Session2RowInfo createInfoObject() {
        return new Session2RowInfo();
    }

    @Override
    public Session2RowInfo preCalculateRow(RenderValues renderValues) {
        Session2RowInfo rowInfo = super.preCalculateRow(renderValues);

        rowInfo.start = renderString(renderValues, START);
        rowInfo.end = renderString(renderValues, END);
        rowInfo.fullLineTitle = renderString(renderValues, FULL_LINE_TITLE);
        rowInfo.tag = renderString(renderValues, TAG_KEY);
        rowInfo.registered = renderString(renderValues, REGISTERED);
        rowInfo.tagColor = renderString(renderValues, TAG_COLOR);
        rowInfo.tagFontColor = renderString(renderValues, TAG_FONT_COLOR);
        // CouchTyper converts the rendered text to a Boolean; the inflater only writes it into the
        // theme when it is non-null.
        rowInfo.endDateHidden = CouchTyper.toBoolean(renderString(renderValues, END_DATE_HIDDEN));

        return rowInfo;
    }
}
