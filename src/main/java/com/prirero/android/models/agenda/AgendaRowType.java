/*
 * Maps each agenda row kind to its JSON type string, its recycler view-type int, and the layout
 * and view-holder class used to build it. Lookups by string or by view type return REGULAR when
 * nothing matches, and createViewHolder inflates the layout and builds the holder through
 * reflection.
 */
package com.prirero.android.models.agenda;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.R;
import com.prirero.android.adapters.recyclerviews.AgendaDayRecyclerAdapter;

public enum AgendaRowType {
    REGULAR("regular", AgendaDayRecyclerAdapter.RegularAgendaViewHolder.class, R.layout.row_agenda_regular, 1),
    MASTER("master", AgendaDayRecyclerAdapter.MasterAgendaViewHolder.class, R.layout.row_agenda_master, 2),
    BANNER("banner", AgendaDayRecyclerAdapter.BannerAgendaViewHolder.class, R.layout.row_agenda_banner, 3);

    private String typeString;
    private int layoutResource;
    private int viewType;
    private Class<? extends AgendaDayRecyclerAdapter.BaseAgendaRowViewHolder> viewHolderClass;

    AgendaRowType(String typeString, Class<? extends AgendaDayRecyclerAdapter.BaseAgendaRowViewHolder> viewHolderClassToUse, int layoutResourceToUse, int viewTypeToUse) {
        this.typeString = typeString;
        this.viewHolderClass = viewHolderClassToUse;
        this.layoutResource = layoutResourceToUse;
        this.viewType = viewTypeToUse;
    }

    /**
     * Matching ignores case, so "Banner" resolves to BANNER; a null or unknown string matches no
     * constant and yields REGULAR.
     */
    public static AgendaRowType fromTypeString(String typeString) {
        for (AgendaRowType type : AgendaRowType.values()) {
            if (type.typeString.equalsIgnoreCase(typeString)) {
                return type;
            }
        }
        // return regular as a default
        return REGULAR;
    }

    public static AgendaRowType fromViewType(int viewType) {
        for (AgendaRowType type : values()) {
            if (type.viewType == viewType) {
                return type;
            }
        }
        return REGULAR;
    }

    /**
     * Each holder class needs a public constructor that takes a single View. If reflection fails,
     * the stack trace is printed and null is returned, so callers get null instead of an
     * exception.
     */
    public AgendaDayRecyclerAdapter.BaseAgendaRowViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResource, parent, false);
        try {
            return viewHolderClass.getConstructor(new Class[]{View.class}).newInstance(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getViewType() {
        return viewType;
    }
}
