package com.prirero.android.models.agenda;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Strings;
import com.prirero.android.adapters.recyclerviews.AgendaDayRecyclerAdapter;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.DataSource;
import com.prirero.android.models.ds.SourceLoader;
import com.prirero.android.models.ds.TypedSourceConsumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Expandable agenda row. Its child rows are either provided inline or fetched lazily from slotDs
 * on first expand, then rendered as child views inside innerLayouts.
 */
public class MasterAgendaRowInfo extends BaseAgendaRowInfo {

    private static final long serialVersionUID = -9032894892149478369L;
    private boolean expanded;
    private List<BaseAgendaRowInfo> inlineRows;

    private DataSource slotDs;

    /**
     * With null or empty rows this starts a load, and that load calls back here if it returns rows.
     * If the source keeps returning empty, each call starts another load.
     */
    private void displaySlotRows(List<BaseAgendaRowInfo> rows, AgendaDayRecyclerAdapter.MasterAgendaViewHolder viewHolder) {
        if (rows != null && !rows.isEmpty()) {
            //remove all views before addition
            viewHolder.innerLayouts.removeAllViews();
            // iterate through rows and add them as children views
            for (int i = 0; i < rows.size(); i++) {
                final BaseAgendaRowInfo rowInfo = rows.get(i);
                // calculate actual view type from agenda row type's string value
                AgendaRowType rowType = AgendaRowType.fromTypeString(rowInfo.getRowType());
                int viewType = rowType.getViewType();
                // create child's view holder
                AgendaDayRecyclerAdapter.BaseAgendaRowViewHolder innerViewHolder = AgendaRowType.fromViewType(viewType).createViewHolder(viewHolder.innerLayouts);
                // bind child views to its row info data object
                rowInfo.bindToViewholder(innerViewHolder, i);
                // setting on click listener
                innerViewHolder.itemView.setOnClickListener(v -> {
                    // A nested master row toggles itself. Other rows run each of their actions in
                    // order.
                    if (innerViewHolder instanceof AgendaDayRecyclerAdapter.MasterAgendaViewHolder) {
                        ((MasterAgendaRowInfo) rowInfo).onClick((AgendaDayRecyclerAdapter.MasterAgendaViewHolder) innerViewHolder);
                    } else if (rowInfo.getActions() != null) {
                        for (Map<String, Object> actionInfo : rowInfo.getActions()) {
                            // Each action map is copied before it is run.
                            NavEventsUtils.runEvent(new HashMap<>(actionInfo));
                        }
                    }
                });
                // add view to parent
                viewHolder.innerLayouts.addView(innerViewHolder.itemView);
            }
            // rotating arrow view
            viewHolder.expandCollapse.animate().rotation(180).setInterpolator(new AccelerateDecelerateInterpolator());
        } else {
            // loading sub items of the slot
            loadSlotsFromDs(viewHolder);
        }
    }

    private void hideSlots(AgendaDayRecyclerAdapter.MasterAgendaViewHolder viewHolder) {
        // removing all views from slots layout
        viewHolder.innerLayouts.removeAllViews();
    }

    private void hideSubtitleIfNullOrEmpty(AgendaDayRecyclerAdapter.MasterAgendaViewHolder viewHolder) {
        if (Strings.isNullOrEmpty(subtitle)) {
            // hiding subtitle if null or empty
            viewHolder.subtitle.setVisibility(View.GONE);
        } else {
            // showing subtitle otherwise
            viewHolder.subtitle.setVisibility(View.VISIBLE);
            viewHolder.subtitle.setText(subtitle);
        }
    }

    /**
     * The arrow is hidden during loading so it cannot be tapped. The consumer then stores the
     * result in inlineRows, so later expansions skip the load.
     */
    private void loadSlotsFromDs(final AgendaDayRecyclerAdapter.MasterAgendaViewHolder viewHolder) {
        // showing progress bar
        viewHolder.progressBar.setVisibility(View.VISIBLE);
        // hiding arrow view as long as progress bar is displayed
        viewHolder.expandCollapse.setVisibility(View.INVISIBLE);
        // Passes null as the second argument.
        SourceLoader.forDataSource(slotDs, null)
                .loadTypedSource(new TypeReference<List<BaseAgendaRowInfo>>() {}, new TypedSourceConsumer<List<BaseAgendaRowInfo>>() {
                    @Override
                    public void onTypedSourceLoaded(List<BaseAgendaRowInfo> list) {
                        // setting sub-items
                        inlineRows = list;
                        // hiding progress bar
                        viewHolder.progressBar.setVisibility(View.GONE);
                        // showing arrow back
                        viewHolder.expandCollapse.setVisibility(View.VISIBLE);
                        // animating arrow's rotation
                        viewHolder.expandCollapse.animate().rotation(180).setInterpolator(new AccelerateDecelerateInterpolator());
                        // showing all sub-items
                        if (list != null && !list.isEmpty()) {
                            displaySlotRows(inlineRows, viewHolder);
                        }
                    }
                });
    }

    /**
     * RecyclerView recycles holders, so the old child views are always cleared here and rebuilt
     * from the expanded state.
     */
    @Override
    public void bindToViewholder(AgendaDayRecyclerAdapter.BaseAgendaRowViewHolder holder, int position) {
        if (holder instanceof AgendaDayRecyclerAdapter.MasterAgendaViewHolder) {
            // cast holder object according to the type
            AgendaDayRecyclerAdapter.MasterAgendaViewHolder viewHolder = (AgendaDayRecyclerAdapter.MasterAgendaViewHolder) holder;
            // showing upper divider only for non-first items
            viewHolder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            // setting start and end times
            viewHolder.startTime.setText(start);
            viewHolder.endTime.setText(end);
            // setting title
            viewHolder.title.setText(title);
            // setting fonts
            ThemeHelper.getInstance().setFont(ThemeHelper.getInstance().getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Bold.getWeight(), viewHolder.title);
            ThemeHelper.getInstance().setFont(ThemeHelper.getInstance().getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Regular.getWeight(), viewHolder.subtitle, viewHolder.startTime, viewHolder.endTime);
            // checking label's availability and setting it
            hideSubtitleIfNullOrEmpty(viewHolder);
            // clearing sub-items' layout
            viewHolder.innerLayouts.removeAllViews();
            // if expanded, show sub-items
            if (expanded) {
                // arrow down rotation
                viewHolder.expandCollapse.setRotation(180);
                // display all sub-items
                displaySlotRows(inlineRows, viewHolder);
            } else {
                // arrow up rotation
                viewHolder.expandCollapse.setRotation(0);
                // hide all sub items
                hideSlots(viewHolder);
            }
            // initializing progress bar
            viewHolder.progressBar.getIndeterminateDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public List<BaseAgendaRowInfo> getInlineRows() {
        return inlineRows;
    }

    /**
     * Toggles expansion. Expanding with no rows loaded triggers the lazy load through
     * displaySlotRows.
     */
    public void onClick(AgendaDayRecyclerAdapter.MasterAgendaViewHolder viewHolder) {
        // in case not expanded
        if (!expanded) {
            // set expanded
            expanded = true;
            // display sub-rows
            displaySlotRows(inlineRows, viewHolder);
        } else {
            // hide sub-items
            expanded = false;
            // show arrow back after progress bar
            viewHolder.expandCollapse.setVisibility(View.VISIBLE);
            // animate arrow's rotation
            viewHolder.expandCollapse.animate().rotation(0).setInterpolator(new AccelerateDecelerateInterpolator());
            // hide sub items
            hideSlots(viewHolder);
        }
    }

    /**
     * Lets the JSON mark a master row as initially expanded.
     */
    @JsonProperty("expanded")
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Package-private, but the JsonProperty annotation still lets Jackson set it.
     */
    @JsonProperty("in_slots_ds")
    void setSlotDs(DataSource slotDs) {
        this.slotDs = slotDs;
    }
}
