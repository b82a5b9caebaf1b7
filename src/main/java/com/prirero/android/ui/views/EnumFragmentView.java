/*
 * Shows an enum nav doc as a scrolling column: the doc's headers, then its elements, are turned
 * into row views by a ViewsCache and placed in the content LinearLayout, and the list and scroll
 * view are themed from the nav theme directives. The constructor only builds the holder and
 * applies theming; rows appear once setupViews runs. reThemeViews rebuilds the rows before
 * theming, so the divider styling applies to the new rows.
 */
package com.prirero.android.ui.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.fragments.EnumNavFragment;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.navdoc.EnumNavDoc;
import com.prirero.android.utils.ViewsCache;

import java.util.ArrayList;
import java.util.List;

public class EnumFragmentView extends NavFragmentView<EnumNavDoc, EnumNavFragment> {
    protected static final String TAG = "EnumFragmentView";
    /**
     * Rows come from this cache, so a row may be reused between calls and still be attached to a
     * parent.
     */
    protected final ViewsCache mRowViewsCache = new ViewsCache();
    protected EnumViewHolder mViewHolder;

    public EnumFragmentView(EnumNavFragment fragment, EnumNavDoc navDoc, View view) {
        super(fragment, navDoc, view);

        mViewHolder = new EnumViewHolder(getView());

        themeViews();
    }

    public void clearAllViews() {
        mViewHolder.content.removeAllViews();
    }

    @Override
    public void reThemeViews() {
        super.reThemeViews();

        setupViews();
        themeViews();
    }

    @Override
    public void setupViews() {
        final JsonNode navThemeDirective = getNavThemeDirectives();

        // Headers are added before elements, which fixes the row order on screen.
        List docs = new ArrayList<>();
        docs.addAll(getNavDoc().getHeaders());
        docs.addAll(getNavDoc().getElements());
        ArrayList<ViewGroup> rows = mRowViewsCache.getViewsForDocs(
                docs, navThemeDirective);


        mViewHolder.content.removeAllViews();
        for (ViewGroup row : rows) {
            // A view can have only one parent, and addView throws if a cached row is still
            // attached elsewhere.
            if (row.getParent() != null) {
                // Detach
                ((ViewGroup) row.getParent()).removeView(row);
            }
            mViewHolder.content.addView(row);
        }

        setupToolBar();
    }

    @Override
    protected void themeViews() {
        super.themeViews();

        final JsonNode navThemeDirective = getNavThemeDirectives();

        Themer.themeEnumViewDivider("list", mViewHolder.content, navThemeDirective);
        Themer.themeScrollView("view", mViewHolder.scroll, navThemeDirective);

        themeToolBar();
    }

    @Override
    public EnumViewHolder getViewHolder() {
        return mViewHolder;
    }

    protected class EnumViewHolder extends NavFragmentViewHolder {
        protected final ScrollView scroll;
        protected final LinearLayout content;

        public EnumViewHolder(View view) {
            super(view);
            scroll = (ScrollView) view.findViewById(R.id.scroller);
            content = (LinearLayout) view.findViewById(R.id.content);
        }
    }
}
