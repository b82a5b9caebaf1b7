/*
 * Base RecyclerView adapter that keeps its rows in a private list of row-info items and a nav
 * document used for theming. Subclasses create and bind holders. The base supplies the count, list
 * changes with the matching notify calls, and a background theme built from the nav theme, the row
 * render type and the nav document's row override. Replacing or inserting a row also rebinds the
 * row just above it.
 */
package com.prirero.android.adapters.recyclerviews;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.navdoc.RenderableNavDoc;
import com.prirero.android.models.navdoc.RowRenderType;
import com.prirero.android.ui.inflaters.rowinfo.RowInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerModelAdapter<ND extends RenderableNavDoc, VH extends RecyclerModelAdapter.ViewHolder, I extends RowInfo>
        extends RecyclerView.Adapter<VH> {

    public static String IMG = "img";

    /**
     * Only the one-argument constructor sets this. The theme getters and themeView dereference it,
     * so an adapter built with the no-argument constructor must not use them.
     */
    protected ND navDoc;
    protected List<I> list = new ArrayList<I>();

    public RecyclerModelAdapter() {
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public int getLastPosition() {
        return getItemCount() - 1;
    }

    public RecyclerModelAdapter(ND navDoc) {
        this.navDoc = navDoc;
    }

    @Override
    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    @Override
    public abstract void onBindViewHolder(VH holder, int position);

    protected JsonNode getNavThemeDirectives() {
        return ThemeHelper.getInstance().getEventTheme().getNav(navDoc);
    }

    protected JsonNode getRowDirectives() {
        RowRenderType initRenderType = navDoc.getRowRenderType();
        JsonNode navDirectives = getNavThemeDirectives();
        JsonNode rowThemeOverride = navDoc.getRowThemeOverride();
        return ThemeHelper.getInstance().getEventTheme().getRow(initRenderType, navDirectives, rowThemeOverride);
    }

    public void themeView(VH viewHolder, I item) {
        final JsonNode nav = getRowDirectives();
        Themer.themeBackgroundView(viewHolder.itemView, nav);
    }

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list are not
     * seen until setList runs again. A full data-set change is then signalled.
     */
    public void setList(List<I> items) {
        this.list.clear();
        this.list.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * The position must already exist in the list, or set throws. The row above is rebound too,
     * except at position 0.
     */
    public void replaceItem(I item, int position) {
        list.set(position, item);
        notifyItemChanged(position);
        notifyPreviousItemChanged(position);
    }

    /**
     * Position may run from 0 to the current size inclusive. The row above is rebound as well,
     * which is skipped at position 0.
     */
    public void addItem(int position, I item) {
        list.add(position, item);
        notifyItemInserted(position);
        notifyPreviousItemChanged(position);
    }

    public void notifyPreviousItemChanged(int position) {
        if (position - 1 >= 0) {
            notifyItemChanged(position - 1);
        }
    }

    public I getItem(int pos) {
        return list.get(pos);
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
