/*
 * Shows one agenda day as a RecyclerView list of rows, where each row info object picks its own
 * view type and binds itself into the holder made for that type. An optional loading row is a null
 * entry kept at the end of the list while the loading flag is set; getItemViewType and
 * onCreateViewHolder turn it into a tinted progress bar. Row clicks go to the master row's own
 * onClick for master holders, or else run the row's action maps as navigation events. The nested
 * holder classes only look up the child views that the row infos fill in.
 */
package com.prirero.android.adapters.recyclerviews;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.prirero.android.R;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.agenda.AgendaRowType;
import com.prirero.android.models.agenda.BaseAgendaRowInfo;
import com.prirero.android.models.agenda.MasterAgendaRowInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgendaDayRecyclerAdapter extends RecyclerView.Adapter<AgendaDayRecyclerAdapter.BaseAgendaRowViewHolder> {

    /**
     * Negative so it stays apart from the types AgendaRowType returns; onCreateViewHolder checks
     * it before calling fromViewType.
     */
    public static final int LOADING_VIEW_ID = -100;
    protected ArrayList<BaseAgendaRowInfo> list = new ArrayList<>();
    /**
     * True only between setLoading(true) and setLoading(false); while true, the last list entry is
     * the null placeholder.
     */
    private boolean loading = false;

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The placeholder is null, so its type has to be decided here, before getRowType would be
        // called on it.
        if (loading && position == list.size() - 1) {
            return LOADING_VIEW_ID;
        }

        // The row type string maps to an AgendaRowType, and its int view type is later turned back
        // into that type by fromViewType in onCreateViewHolder.
        String typeString = list.get(position).getRowType();
        AgendaRowType rowType = AgendaRowType.fromTypeString(typeString);
        return rowType.getViewType();
    }

    @Override
    public AgendaDayRecyclerAdapter.BaseAgendaRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == LOADING_VIEW_ID) {
            View viewLoading = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_view, parent, false);
            return new LoadingViewHolder((ViewGroup) viewLoading);
        }

        return AgendaRowType.fromViewType(viewType).createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(final AgendaDayRecyclerAdapter.BaseAgendaRowViewHolder holder, int position) {
        if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.getIndeterminateDrawable().setColorFilter(Themer.getColorPrimary(), PorterDuff.Mode.SRC_ATOP);
            return;
        }

        final BaseAgendaRowInfo agendaRowInfo = list.get(position);
        agendaRowInfo.bindToViewholder(holder, position);
        // Set on every bind, replacing the listener from the holder's earlier row, so a click
        // always acts on the row at this bind.
        holder.itemView.setOnClickListener(v -> {
            if (holder instanceof MasterAgendaViewHolder) {
                ((MasterAgendaRowInfo) agendaRowInfo).onClick((MasterAgendaViewHolder) holder);
            } else if (agendaRowInfo.getActions() != null) {
                for (Map<String, Object> action : agendaRowInfo.getActions()) {
                    // Each action is run as a new HashMap, so runEvent gets a separate map and
                    // changes it makes don't reach the row's stored action.
                    HashMap<String, Object> data = new HashMap<>(action);
                    NavEventsUtils.runEvent(data);
                }
            }
        });

    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public void setList(List<BaseAgendaRowInfo> list) {
        // Clears and refills the adapter's own list, so the caller's list is not kept.
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void addAll(List<BaseAgendaRowInfo> list) {
        // A null or empty list changes nothing and sends no notify.
        if (list != null && !list.isEmpty()) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }

    public ArrayList<BaseAgendaRowInfo> getList() {
        // Returns the live list, including the null placeholder while loading.
        return list;
    }

    public void setLoading(boolean loading) {
        // Expects one setLoading(false) after each setLoading(true); the false case removes
        // whatever entry is last.
        if (loading) {
            this.loading = true;
            this.list.add(null);
            notifyItemInserted(this.list.size() - 1);
        } else {
            this.loading = false;
            this.list.remove(this.list.size() - 1);
            // After the removal the size equals the placeholder's old index: with 5 rows plus the
            // placeholder, index 5 is removed, the size drops to 5, and item 5 is reported as
            // removed.
            notifyItemRemoved(this.list.size());
        }
    }

    /**
     * Holder for the placeholder row; it only holds the progress bar that onBindViewHolder tints.
     */
    static class LoadingViewHolder extends BaseAgendaRowViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(ViewGroup itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
        }
    }

    public static class BaseAgendaRowViewHolder extends RecyclerView.ViewHolder {
        public BaseAgendaRowViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class MasterAgendaViewHolder extends BaseAgendaRowViewHolder {
        public TextView title, subtitle, startTime, endTime;
        public ImageView expandCollapse;
        public ProgressBar progressBar;
        public LinearLayout innerLayouts;
        public View divider;

        public MasterAgendaViewHolder(View itemView) {
            super(itemView);
            // Each lookup returns null if the row's layout has no view with that id.
            startTime = (TextView) itemView.findViewById(R.id.startTime);
            endTime = (TextView) itemView.findViewById(R.id.endTime);
            title = (TextView) itemView.findViewById(R.id.title);
            subtitle = (TextView) itemView.findViewById(R.id.subtitle);
            expandCollapse = (ImageView) itemView.findViewById(R.id.expandCollapse);
            progressBar = (ProgressBar) itemView.findViewById(R.id.slotsProgress);
            innerLayouts = (LinearLayout) itemView.findViewById(R.id.list);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    public static class RegularAgendaViewHolder extends BaseAgendaRowViewHolder {
        public TextView title, subtitle, startTime, endTime;
        public ImageView registeredCheck;
        public FlexboxLayout tagsLayout;
        public FlexboxLayout imagesLayout;
        public View divider;

        public RegularAgendaViewHolder(View itemView) {
            super(itemView);
            startTime = (TextView) itemView.findViewById(R.id.startTime);
            endTime = (TextView) itemView.findViewById(R.id.endTime);
            title = (TextView) itemView.findViewById(R.id.title);
            subtitle = (TextView) itemView.findViewById(R.id.subtitle);
            registeredCheck = (ImageView) itemView.findViewById(R.id.registeredCheck);
            tagsLayout = (FlexboxLayout) itemView.findViewById(R.id.tagsLayout);
            imagesLayout = (FlexboxLayout) itemView.findViewById(R.id.imagesLayout);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    public static class BannerAgendaViewHolder extends BaseAgendaRowViewHolder {
        public TextView title, start, end;
        public ImageView imageView;
        public RelativeLayout containerLayout;

        public BannerAgendaViewHolder(View itemView) {
            super(itemView);
            containerLayout = (RelativeLayout) itemView.findViewById(R.id.bannerInfoLayout);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            start = (TextView) itemView.findViewById(R.id.startTime);
            end = (TextView) itemView.findViewById(R.id.endTime);
        }
    }

    /**
     * Binding contract taking the holder and its adapter position, matching the bindToViewholder
     * call in onBindViewHolder.
     */
    public interface AgendaBinder {
        void bindToViewholder(AgendaDayRecyclerAdapter.BaseAgendaRowViewHolder agendaHolder, int position);
    }
}
