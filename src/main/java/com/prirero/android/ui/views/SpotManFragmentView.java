/*
 * Builds the side menu's rows from the nav doc's headers followed by its elements, taking the row
 * views from a static ViewsCache that all instances share and moving each one into this instance's
 * content layout. The firstViewSetUpPending flag tells the fragment whether setupViews has run
 * with a nav doc. Theming runs in the constructor, and reThemeViews re-themes the view and then
 * rebuilds the rows.
 */
package com.prirero.android.ui.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.fragments.SpotManNavFragment;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.SpotManNavDoc;
import com.prirero.android.models.navdoc.RowNavDoc;
import com.prirero.android.utils.ViewsCache;

import java.util.ArrayList;
import java.util.List;

/**
 * The spotman (the event's side menu): its header rows, then its elements, one row view each.
 * Row views are kept across spotman instances of the same event and dropped when another event
 * is activated.
 */
public class SpotManFragmentView extends NavFragmentView<SpotManNavDoc, SpotManNavFragment> {

    /**
     * Static, so it outlives any single fragment view; only cleanSpotManViewsCache empties it.
     */
    protected static final ViewsCache spotManViewsCache = new ViewsCache();

    protected final SpotManViewHolder viewHolder;
    /**
     * Stays true when setupViews returns early because there is no nav doc.
     */
    private boolean firstViewSetUpPending = true;

    public SpotManFragmentView(SpotManNavFragment fragment, SpotManNavDoc navDoc, View view) {
        super(fragment, navDoc, view);
        viewHolder = new SpotManViewHolder(view);
        // Called after viewHolder is assigned, because themeViews reads its content and scroll
        // views.
        themeViews();
    }

    /**
     * Forgets the cached row views, e.g. when another event is activated.
     */
    public static void cleanSpotManViewsCache() {
        spotManViewsCache.clear();
    }

    /**
     * True until the rows were built once.
     */
    public boolean isFirstViewSetUpPending() {
        return firstViewSetUpPending;
    }

    @Override
    public void setupViews() {
        final SpotManNavDoc navDoc = getNavDoc();
        if (navDoc == null) {
            return;
        }
        firstViewSetUpPending = false;

        List<RowNavDoc> docs = new ArrayList<>();
        // Headers are added first, so they sit above the elements in the list.
        docs.addAll(navDoc.getHeaders());
        docs.addAll(navDoc.getElements());
        ArrayList<ViewGroup> rows = spotManViewsCache.getViewsForDocs(docs, getNavThemeDirectives());

        viewHolder.content.removeAllViews();
        for (ViewGroup row : rows) {
            // A cached row may still be attached to the layout of an earlier spotman view, and
            // Android refuses to add a view that has a parent, so the row is detached first.
            if (row.getParent() != null) {
                ((ViewGroup) row.getParent()).removeView(row);
            }
            viewHolder.content.addView(row);
        }
    }

    @Override
    public void reThemeViews() {
        super.reThemeViews();
        themeViews();
        // The rows are rebuilt after theming, so they are fetched again with the new directives.
        setupViews();
    }

    @Override
    protected void themeViews() {
        super.themeViews();
        final JsonNode navThemeDirective = getNavThemeDirectives();
        Themer.themeEnumViewDivider("list", viewHolder.content, navThemeDirective);
        Themer.themeScrollView("view", viewHolder.scroll, navThemeDirective);
    }

    @Override
    public SpotManViewHolder getViewHolder() {
        return viewHolder;
    }

    protected class SpotManViewHolder extends NavFragmentViewHolder {
        protected final ScrollView scroll;
        protected final LinearLayout content;

        public SpotManViewHolder(View view) {
            super(view);
            scroll = view.findViewById(R.id.scroller);
            content = view.findViewById(R.id.content);
        }
    }
}
