/*
 * Lists notice maps with title, subtitle and notify date, keeping only notices whose notify_date,
 * read as seconds, is later than the current time when they are added. addAll marks each incoming
 * map "processed" in place and then passes it to add, which applies that date check. getView
 * reuses a NoticeViewHolder stored in the row's tag, renders title and subtitle as mustache
 * templates with an empty RenderValues, and formats the date with Joda-Time.
 */
package com.prirero.android.adapters.listviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prirero.android.R;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.utils.RenderValues;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.joda.time.format.DateTimeFormat;

/**
 * Adapter that shows notices with their title, subtitle and notify date.
 */
public class NotificationAdapter extends ArrayAdapter<Map<String, Object>> {


    public NotificationAdapter(Context context) {
        super(context, 0);
    }

    private long getTimeStamp(Object dateTime) {
        // The stored value is in seconds and is converted to milliseconds, so 90 becomes 90,000;
        // 0L is passed to CouchTyper.toLong as its default.
        return TimeUnit.SECONDS.toMillis(CouchTyper.toLong(dateTime, 0L));
    }

    @Override
    public void addAll(Collection<? extends Map<String, Object>> collection) {
        // super.addAll is not used, so each map passes through the date check in add one at a
        // time.
        for (Map<String, Object> anObject : collection) {
            // The caller's map is changed before the date check, so notices that add drops are
            // marked too.
            anObject.put("status", "processed");
            add(anObject);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoticeViewHolder holder;
        // Templates are rendered with no values set in RenderValues.
        final RenderValues rv = new RenderValues();

        if (convertView != null) {
            holder = (NoticeViewHolder) convertView.getTag();

        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_diagnostic_notices, parent, false);
            holder = new NoticeViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.notice_title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.notice_subtitle);
            holder.dateTime = (TextView) convertView.findViewById(R.id.notice_date_time);
            convertView.setTag(holder);
        }

        final Map<String, Object> item = getItem(position);

        if (item.containsKey("title") && item.get("title") != null) {
            holder.title.setText(MustacheHelper.execute(String.valueOf(item.get("title")), rv));
        } else {
            // Empty text clears whatever a recycled row showed before.
            holder.title.setText("");
        }

        if (item.containsKey("subtitle") && item.get("subtitle") != null) {
            holder.subtitle.setText(MustacheHelper.execute(String.valueOf(item.get("subtitle")), rv));
        } else {
            holder.subtitle.setText("");
        }

        if (item.get("notify_date") != null) {
            long dateTime = getTimeStamp(item.get("notify_date"));
            // Prints day, full month name, year, 24-hour time and zone offset; the formatter has
            // no zone of its own, so Joda-Time uses the default time zone.
            String dateTimeTxt = DateTimeFormat.forPattern("dd MMMM yyyy, HH:mm (ZZ)").print(dateTime);
            holder.dateTime.setText(dateTimeTxt);
        } else {
            holder.dateTime.setText("");
        }

        return convertView;
    }

    @Override
    public void add(Map<String, Object> object) {
        // only notices whose notify date lies in the future are kept
        if (getTimeStamp(object.get("notify_date")) > System.currentTimeMillis()) {
            super.add(object);
        }
    }

    /**
     * Holds the three text views found once at inflation so recycled rows skip findViewById.
     */
    static class NoticeViewHolder {
        private TextView title;
        private TextView subtitle;
        private TextView dateTime;
    }
}
