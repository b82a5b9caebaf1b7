/*
 * Base RecyclerView adapter that keeps rows in list and renders each one through the nav doc's row
 * inflater. Both the item count and binding read getVisibleList; here that is the full list, and
 * subclasses override it to return a filtered one, so the two stay consistent. Theme directives
 * are looked up once and reused for every created and bound row. Clicks are passed with the bound
 * row's info to an optional OnItemClickListener.
 */
package com.prirero.android.adapters.recyclerviews;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.models.navdoc.RenderableNavDoc;
import com.prirero.android.ui.inflaters.BaseRowInflater;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;

import java.util.ArrayList;
import java.util.List;

public class ListRecyclerAdapter<ND extends RenderableNavDoc, VH extends
        BaseRowInflater.BaseRowViewHolder, I extends BaseRowInfo> extends RecyclerView.Adapter<VH> {

// ------------------------------ FIELDS ------------------------------

    protected List<I> list = new ArrayList<>();
    protected ND navDoc;

    private OnItemClickListener itemClickListener;
    /**
     * Filled on the first call to getNavThemeDirectives and never reset afterwards.
     */
    private JsonNode navThemeDirective;

// --------------------------- CONSTRUCTORS ---------------------------

    public ListRecyclerAdapter(final ND navDoc){
        this.navDoc = navDoc;
    }

// -------------------------- OTHER METHODS --------------------------

    public void addAll(final List<I> initialList) {
        list.addAll(initialList);
    }

    public void clear() {
        list.clear();
    }

    public List<I> getInitialValues() {
        return list;
    }

    public int getItemCount() {
        // The count comes from the visible list, so it matches the positions that onBindViewHolder
        // indexes.
        return getVisibleList().size();
    }

    public ND getNavDoc() {
        return navDoc;
    }

    protected JsonNode getNavThemeDirectives() {
        if (navThemeDirective == null) {
            navThemeDirective = ThemeHelper.getInstance().getEventTheme().getNav(navDoc);
        }

        return navThemeDirective;
    }

    public List<I> getVisibleList(){
        return list;
    }

    /**
     * Checks the full list, so an adapter whose filter hides every row still reports itself as not
     * empty.
     */
    public boolean isEmpty() {
        return list.isEmpty();
    }

    public void setOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

// ------------------------ CANONICAL METHODS ------------------------

    @SuppressWarnings("unchecked")
    public void onBindViewHolder(VH holder, final int position) {
        final I databinder = getVisibleList().get(position);
        BaseRowInflater inflater = navDoc.getInflater();

        // Directives are set before setupViews and themeView so that both use this nav's theme.
        inflater.setThemeDirectives(getNavThemeDirectives());

        inflater.setupViews(holder, databinder);
        inflater.themeView(holder, databinder);

        if (itemClickListener != null) {
            // The lambda captures this row's info, so a click reports the row the view was last
            // bound to.
            holder.itemView.setOnClickListener(v -> itemClickListener.onItemClick(databinder));
        }
    }

    public VH onCreateViewHolder(ViewGroup parent, int viewType) {

        BaseRowInflater inflater = navDoc.getInflater();
        // The row view is built with the cached directives. createViewHolder's result is cast
        // unchecked to VH, so the inflater must produce that type.
        View rowView = inflater.fetchViewForAdapter(parent, getNavThemeDirectives());
        //noinspection unchecked
        return (VH) inflater.createViewHolder(rowView);
    }

    public interface OnItemClickListener {
        public void onItemClick(BaseRowInfo info);
    }
}
