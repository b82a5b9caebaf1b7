/*
 * Fills session rows that show start and end times, a tag, a registration checkmark and an
 * optional full-line title. createViewHolder looks up the child views, and setupViews writes text,
 * visibility and RelativeLayout rules from a Session2RowInfo. themeView styles everything from the
 * row directives after patching them with per-row values. Any child view may be absent from a
 * layout, so each step checks for null first. For start, end, tag, hour layout, checkmark and the
 * layout rules, both branches of each check set the state, so a recycled view keeps nothing from
 * an earlier row.
 */
package com.prirero.android.ui.inflaters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.helpers.Themer;
import com.prirero.android.ui.inflaters.rowinfo.Session2RowInfo;
import com.prirero.android.utils.PrireRoLog;

public class Session2RowInflater extends BaseSessionRowInflater<Session2RowInflater.SessionRowViewHolder, Session2RowInfo> {

    @Override
    public SessionRowViewHolder createViewHolder(View itemView) {
        SessionRowViewHolder holder = new SessionRowViewHolder(itemView);

        holder.itemView = itemView;
        holder.titleView = (TextView) itemView.findViewById(R.id.title);
        holder.subtitleView = (TextView) itemView.findViewById(R.id.subtitle);
        holder.imageView = (ImageView) itemView.findViewById(R.id.image);
        holder.badgeView = (TextView) itemView.findViewById(R.id.badge);

        // Session-specific views; each stays null when the layout lacks its id, and setupViews and
        // themeView check for that before use.
        holder.startTV = (TextView) itemView.findViewById(R.id.start);
        holder.endTV = (TextView) itemView.findViewById(R.id.end);
        holder.tagTV = (TextView) itemView.findViewById(R.id.tag);
        holder.hourLayout = (LinearLayout) itemView.findViewById(R.id.layout_hours);
        holder.checkmark = (ImageView) itemView.findViewById(R.id.checkmark);
        holder.expander = (ImageView) itemView.findViewById(R.id.expander);
        holder.number = (TextView) itemView.findViewById(R.id.number);
        holder.separator = itemView.findViewById(R.id.separator);
        holder.sideBar = itemView.findViewById(R.id.side_bar);
        return holder;
    }

    public static class SessionRowViewHolder extends BaseSessionRowViewHolder {

        /**
         * hourLayout is hidden as a whole, not view by view, when a full-line title is present.
         */
        public TextView startTV, endTV, tagTV;
        public LinearLayout hourLayout;
        public ImageView expander;
        public TextView number;
        public View separator;
        public ImageView checkmark;
        public View sideBar;

        public SessionRowViewHolder(View view) {
            super(view);
        }
    }

    //Used to hide views in setupViews if the view does not exist or the value is empty or null.
    //@return true if the view should be shown else false
    protected boolean checkVisibility(View view, String value) {
        // Only the value decides: null and "" give false, and any other text, even a lone space,
        // gives true.
        boolean showView = false;
        if (!Strings.isNullOrEmpty(value)) {
            showView = true;
        }
        return showView;
    }

    @Override
    public void setupViews(SessionRowViewHolder holder, Session2RowInfo info) {
        super.setupViews(holder, info);

        String start = info.start;
        String end = info.end;
        String fullLine = info.fullLineTitle;
        String tag = info.tag;
        String isTickedMark = info.registered;

        // A one-line title leaves room for a two-line subtitle, while a longer title limits it to
        // one. getLineCount reads the title's current layout, so a title not yet laid out reports
        // zero and takes the one-line branch.
        if (holder.titleView != null && holder.subtitleView != null) {
            boolean isSmallTitle = holder.titleView.getLineCount() == 1;
            if (isSmallTitle) {
                holder.subtitleView.setMaxLines(2);
            } else {
                holder.subtitleView.setMaxLines(1);
            }
        } else if (holder.subtitleView != null) {
            holder.subtitleView.setMaxLines(1);
        }


        // Start, end and tag share one pattern: non-empty text is set and shown, otherwise GONE
        // collapses the slot so old text from a recycled row is not seen.
        if (holder.startTV != null) {
            if (checkVisibility(holder.startTV, start)) {
                holder.startTV.setText(start);
                holder.startTV.setVisibility(View.VISIBLE);
            } else {
                holder.startTV.setVisibility(View.GONE);
            }
        }

        if (holder.endTV != null) {
            if (checkVisibility(holder.endTV, end)) {
                holder.endTV.setText(end);
                holder.endTV.setVisibility(View.VISIBLE);
            } else {
                holder.endTV.setVisibility(View.GONE);
            }
        }

        if (holder.tagTV != null) {
            if (checkVisibility(holder.tagTV, tag)) {
                holder.tagTV.setText(tag);
                holder.tagTV.setVisibility(View.VISIBLE);
            } else {
                holder.tagTV.setVisibility(View.GONE);
            }
        }


        // Rules are added for a full line title and cleared otherwise, so a recycled view does not
        // keep the BELOW and RIGHT_OF rules when a later row has no full line title.
        if (!Strings.isNullOrEmpty(fullLine)) {
            //If there is a full line title hide the times and change the layout for subtitle and tag
            if (holder.hourLayout != null) {
                holder.hourLayout.setVisibility(View.GONE);
            }
            // The casts require tag and subtitle to sit directly in a RelativeLayout;
            // setLayoutParams is called again so the changed rules trigger a new layout pass.
            if (holder.tagTV != null) {
                RelativeLayout.LayoutParams layoutParams
                        = (RelativeLayout.LayoutParams) holder.tagTV.getLayoutParams();
                layoutParams.addRule(RelativeLayout.BELOW, R.id.title);
                holder.tagTV.setLayoutParams(layoutParams);

                // The subtitle rule anchors on R.id.tag, so it is only changed when the tag view
                // exists.
                if (holder.subtitleView != null) {
                    layoutParams
                            = (RelativeLayout.LayoutParams) holder.subtitleView.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.tag);
                    holder.subtitleView.setLayoutParams(layoutParams);
                }
            }
        } else {
            if (holder.hourLayout != null) {
                holder.hourLayout.setVisibility(View.VISIBLE);
            }
            if (holder.tagTV != null) {
                RelativeLayout.LayoutParams layoutParams
                        = (RelativeLayout.LayoutParams) holder.tagTV.getLayoutParams();
                // An anchor of 0 makes addRule drop the rule instead of pointing at a view.
                layoutParams.addRule(RelativeLayout.BELOW, 0);
                holder.tagTV.setLayoutParams(layoutParams);

                if (holder.subtitleView != null) {
                    layoutParams
                            = (RelativeLayout.LayoutParams) holder.subtitleView.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
                    holder.subtitleView.setLayoutParams(layoutParams);
                }
            }
        }

        // Presence is enough: any non-empty registered text, whatever it says, shows the
        // checkmark. SessionRowInflater instead parses the value as a boolean.
        if (!Strings.isNullOrEmpty(isTickedMark)) {
            if (holder.checkmark != null) {
                holder.checkmark.setVisibility(View.VISIBLE);
            }
        } else {
            if (holder.checkmark != null) {
                holder.checkmark.setVisibility(View.GONE);
            }
        }

        if (holder.expander != null) {
            //TODO logic when to show and hide arrow
            holder.expander.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Rewrites three template settings in the row directive tree, in place, for this row: the
     * image_view background_color, the tag font_color and the hidden flag under datetime's
     * _secondary. A setting holding its placeholder name from Session2RowInfoCalculator is
     * replaced when the row supplies a value. Otherwise any setting containing "{" is removed, so
     * no unresolved template reaches the themers.
     */
    private void addMustachedPerRowThemeOverride(final JsonNode rowTheme, Session2RowInfo rowInfo) {
        //Tag coloring
        JsonNode imageViewTheme = rowTheme.path("image_view");
        // path never returns null, so a missing image_view or background_color yields empty text
        // that matches neither branch; the casts below therefore only run when the node exists.
        String backgroundColor = imageViewTheme.path("background_color").asText();
        // Example: a background_color such as "{{tag_color}}" with tagColor "#336699" becomes
        // "#336699"; with no tagColor it still contains "{" and is removed.
        if(!Strings.isNullOrEmpty(rowInfo.tagColor) && backgroundColor.contains(Session2RowInfoCalculator.TAG_COLOR)) {
            ((ObjectNode) rowTheme.get("image_view")).put("background_color", rowInfo.tagColor);
        } else if (backgroundColor.contains("{")) {
            ((ObjectNode)rowTheme.get("image_view")).remove("background_color");
        }

        //Tag font coloring
        JsonNode tagTheme = rowTheme.path("tag");
        // Same rule for the tag's font_color, keyed on the tag_font_color placeholder.
        String tagFontColor = tagTheme.path("font_color").asText();
        if(!Strings.isNullOrEmpty(rowInfo.tagFontColor) && tagFontColor.contains(Session2RowInfoCalculator.TAG_FONT_COLOR)) {
            ((ObjectNode)rowTheme.get("tag")).put("font_color", rowInfo.tagFontColor);
        } else if (tagFontColor.contains("{")) {
            ((ObjectNode)rowTheme.get("tag")).remove("font_color");
        }

        //End date hiding
        String hiddenString = rowTheme.path("datetime")
                .path("_secondary").path("hidden").asText();
        // Only a non-null endDateHidden replaces the placeholder, and put stores it as a JSON
        // boolean rather than text.
        if (rowInfo.endDateHidden != null && hiddenString.contains(Session2RowInfoCalculator.END_DATE_HIDDEN)) {
            ((ObjectNode) rowTheme.get("datetime").get("_secondary")).put("hidden", rowInfo.endDateHidden);
        } else if (hiddenString.contains("{") && rowTheme.get("datetime") != null && rowTheme.get("datetime").get("_secondary") != null) {
            ((ObjectNode)rowTheme.get("datetime").get("_secondary")).remove("hidden");
        }
    }

    @Override
    public void themeView(SessionRowViewHolder holder, Session2RowInfo rowInfo) {
        super.themeView(holder, rowInfo);

        // The override edits this very node, so the themers below that take rowTheme see the
        // per-row values.
        final JsonNode rowTheme = getRowDirectives();

        //Add mustached theming override on each row basis
        addMustachedPerRowThemeOverride(rowTheme, rowInfo);

        //TODO move start and end to affendancy
        // Start
        TextView startView = holder.startTV;
        if (startView != null) {
            Themer.themeTextView("datetime", startView, rowTheme);
        }
        //Some themes have no secondary for datetime, so failures here are caught
        if (holder.endTV != null) {
            try {
                // get returns null when the theme has no datetime entry, so the chained path
                // throws and is caught. A missing secondary entry instead yields a missing node,
                // which still reaches the themer.
                final JsonNode endTheme = rowTheme.get("datetime").path(Themer.SpecificThemeSelector.Secondary.getText());
                Themer.themeTextView("datetime", holder.endTV, endTheme);
            } catch (Exception e) {
                PrireRoLog.d(TAG, "unable to apply secondary on datetime");
            }
        }

        // Tag
        TextView tag = holder.tagTV;
        if (tag != null) {
            Themer.themeTextView("tag", tag, rowTheme);
        }

        // Tag color bar
        View colorBar = holder.sideBar;
        if (colorBar != null) {
            // The side bar takes its background from the image_view entry, which the override
            // above may have set to the row's tag color.
            Themer.themeBackgroundView("image_view", colorBar, rowTheme);
        }

        // Checkmark
        ImageView checkmark = holder.checkmark;
        if (checkmark != null) {
            Themer.themeCheckmarkRight(checkmark, getRowDirectives());
        }

        // Number
        TextView number = holder.number;
        if (number != null) {
            // The number label shares the tag's style entry.
            Themer.themeTextView("tag", number, rowTheme);
        }


        // Expand arrow
        ImageView expander = holder.expander;
        if (expander != null) {
            Themer.themeExpander("title", expander, rowTheme);
        }

        // Bottom border
        //TODO look into not using this and move it to nav item as mustached.
        View separator = holder.separator;
        if (separator != null) {
            // The separator is styled from the row directives here, whereas SessionRowInflater
            // uses the nav directives.
            Themer.themeBottomBorder(separator,
                    rowTheme);
        }
    }

}
