/*
 * Fills message row infos from raw row values, on top of the base calculator's fields. The body
 * and the status come from templates. The time comes from a preformatted field when present and
 * from a template otherwise. The level and its colours are read directly from the row.
 */
package com.prirero.android.ui.inflaters;

import android.graphics.Color;

import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.ui.inflaters.datacalculator.BaseRowInfoCalculator;
import com.prirero.android.ui.inflaters.rowinfo.MessageRowInfo;
import com.prirero.android.utils.RenderValues;

/**
 * The string constants are the row keys and template names this calculator reads.
 */
public class MessageRowInfoCalculator extends BaseRowInfoCalculator<MessageRowInfo> {
    public static String BODY = "body";
    public static String TIME = "time";
    public static String LEVEL = "level";
    public static String TEXT_COLOR = "text_color";
    public static String LEVEL_COLOR = "level_color";
    public static String FORMATTED_TIME = "creation_formatted_time";

    @Override
    protected MessageRowInfo createInfoObject() {
        return new MessageRowInfo();
    }

    @Override
    public MessageRowInfo preCalculateRow(RenderValues row) {

        MessageRowInfo info = super.preCalculateRow(row);

        info.body = renderString(row, BODY);
        // A non-null creation_formatted_time is used as given, through toString; only when it is
        // absent is the "time" template rendered.
        info.time = row.get(FORMATTED_TIME) == null ? renderString(row, TIME) : row.get(FORMATTED_TIME).toString();
        info.status = renderString(row, "status");
        // The level is shown upper-cased, so "warning" becomes "WARNING".
        info.level = CouchTyper.toString(row.get(LEVEL)).toUpperCase();
        // Both colours fall back to white when the value cannot be parsed.
        info.levelColor = ThemeHelper.getInstance().parseColor(CouchTyper.toString(row.get(LEVEL_COLOR)), Color.WHITE);
        info.textColor = ThemeHelper.getInstance().parseColor(CouchTyper.toString(row.get(TEXT_COLOR)), Color.WHITE);

        return info;
    }
}
