/*
 * Fills session rows with a tag, start time, track indicator, checkmark, expander and separator
 * alongside the base views. setupViews writes text, visibility, tag colors and the registration
 * checkmark from a SessionRowInfo, and themeView applies the style entries from the row
 * directives. Empty tag and start values hide their views with INVISIBLE, which keeps their space
 * so neighbouring views do not shift. The checkmark is hidden first and shown only when registered
 * parses as true, so a recycled row never keeps an earlier row's checkmark.
 */
package com.prirero.android.ui.inflaters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.ui.inflaters.rowinfo.SessionRowInfo;
import com.prirero.android.utils.PrireRoLog;

/**
 * Row inflater for displaying SessionRowInfo
 */
public class SessionRowInflater extends BaseSessionRowInflater<SessionRowInflater.SessionRowViewHolder, SessionRowInfo> {

    @Override
    public SessionRowViewHolder createViewHolder(View itemView) {
        SessionRowViewHolder holder = new SessionRowViewHolder(itemView);

        holder.itemView = itemView;
        holder.titleView = (TextView) itemView.findViewById(R.id.title);
        holder.subtitleView = (TextView) itemView.findViewById(R.id.subtitle);
        holder.imageView = (ImageView) itemView.findViewById(R.id.image);
        holder.badgeView = (TextView) itemView.findViewById(R.id.badge);
        holder.tag = (TextView) itemView.findViewById(R.id.tag);
        holder.start = (TextView) itemView.findViewById(R.id.start);
        holder.trackIndicator = itemView.findViewById(R.id.track_indicator);
        // The checkmark comes from R.id.image_orange_check, not R.id.checkmark as in
        // Session2RowInflater.
        holder.checkmark = (ImageView) itemView.findViewById(R.id.image_orange_check);
        holder.expander = (ImageView) itemView.findViewById(R.id.expander);
        holder.separator = itemView.findViewById(R.id.separator);

        return holder;
    }


    ///////////////////////////////////////////////////////////////////////////
    // ViewHolder
    ///////////////////////////////////////////////////////////////////////////

    public static class SessionRowViewHolder extends BaseSessionRowViewHolder {
        TextView tag;
        TextView start;
        View trackIndicator;
        ImageView checkmark;
        ImageView expander;
        View separator;

        public SessionRowViewHolder(View view) {
            super(view);
        }
    }


    @Override
    public void setupViews(SessionRowViewHolder holder, SessionRowInfo rowInfo) {
        super.setupViews(holder, rowInfo);

        String tag = rowInfo.tag;
        String tagColor = rowInfo.tagColor;
        String tagTitleColor = rowInfo.tagTitleColor;
        String tagBorderColor = rowInfo.tagBorderColor;
        String trackIndicatorColor = rowInfo.trackIndicatorColor;

        // The per-row tag colors are applied during setup, so the row directives are needed here
        // as well as in themeView.
        JsonNode rowTheme = getRowDirectives();

        if (holder.tag != null) {
            // A non-empty tag is shown and styled from the theme plus the row's background, border
            // and title colors, passed in that order.
            if (!Strings.isNullOrEmpty(tag)) {
                holder.tag.setText(tag);
                holder.tag.setVisibility(View.VISIBLE);
                //FinalTag color
                Themer.themeTagTextView("tag", holder.tag, rowTheme, tagColor, tagBorderColor, tagTitleColor);
            } else {
                // INVISIBLE rather than GONE: the empty tag still occupies its space in the
                // layout.
                holder.tag.setVisibility(View.INVISIBLE);
            }
        }

        String start = rowInfo.start;
        if (holder.start != null) {
            if (!Strings.isNullOrEmpty(start)) {
                holder.start.setText(start);
                holder.start.setVisibility(View.VISIBLE);
            } else {
                holder.start.setVisibility(View.INVISIBLE);
            }
        }

        // Both tag color and track_indicator_color can change the color of the indicator.
        ThemeHelper helper = getThemeHelper();
        // With neither color set, this method leaves the indicator's background unchanged.
        // Example: track "#00aa00" with tag "#aa0000" gives "#00aa00".
        if (holder.trackIndicator != null) {
            //If there is an ::track_indicator_color use that as the color.
            if (!Strings.isNullOrEmpty(trackIndicatorColor)) {
                helper.setBackgroundColor(trackIndicatorColor, holder.trackIndicator);
                //Otherwise if there is a ::tag_color use that as the color.
            } else if(!Strings.isNullOrEmpty(tagColor)) {
                helper.setBackgroundColor(tagColor, holder.trackIndicator);
            }
        }

        // Check if this is registered to the session
        if (holder.checkmark != null) {
            //Set as default not ticked mark
            holder.checkmark.setVisibility(View.GONE);
            try {
                String registered = rowInfo.registered;
                // parseBoolean yields true only for "true" in any letter case; null, empty or
                // other text such as "1" or "yes" leaves the checkmark hidden.
                Boolean isRegistered = Boolean.parseBoolean(registered);
                if (isRegistered) {
                    holder.checkmark.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                //TODO remove logging if fails
                PrireRoLog.w(TAG, "Unable to parse boolean from registered string");
            }
        }
    }


    @Override
    public void themeView(SessionRowViewHolder viewHolder, SessionRowInfo rowInfo) {
        super.themeView(viewHolder, rowInfo);

        JsonNode rowTheme = getRowDirectives();

        // Tag
        TextView tag = viewHolder.tag;
        if (tag != null) {
            Themer.themeTextView("tag", tag, rowTheme);
        }

        // Start
        TextView startView = viewHolder.start;
        if (startView != null) {
            Themer.themeTextView("datetime", startView, rowTheme);
        }

        // Track indicator/tag color bar
        View trackIndicator = viewHolder.trackIndicator;
        if (trackIndicator != null) {
            // The indicator's theme background comes from the track_tag entry, separate from the
            // per-row colors set in setupViews.
            Themer.themeBackgroundView("track_tag", trackIndicator, rowTheme);
        }

        // Checkmark
        ImageView checkmark = viewHolder.checkmark;
        if (checkmark != null) {
            // Uses themeCheckmark, whereas Session2RowInflater uses themeCheckmarkRight.
            Themer.themeCheckmark(checkmark, rowTheme);
        }

        // Expand arrow
        ImageView expander = viewHolder.expander;
        if (expander != null) {
            Themer.themeExpander("title", expander, rowTheme);
        }

        // Bottom border
        View separator = viewHolder.separator;
        if (separator != null) {
            // Styled from the nav directives, not the row directives used elsewhere in this
            // method.
            Themer.themeBottomBorder(separator,
                    getNavThemeDirectives());
        }
    }

}
