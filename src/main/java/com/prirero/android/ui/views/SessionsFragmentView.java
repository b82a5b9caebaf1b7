/*
 * Wires a pager of per-day session pages to an optional tab row, passes filters and search text on
 * to the pager adapter, and switches between the pager and a no-data title and subtitle. The
 * adapter field stays null until setPagerAdapter runs, and until then filter, onSearch and
 * updateAccessibility do nothing, so the adapter must be set before search or filters can take
 * effect. Theming reads the nav's theme directives, and the placeholder texts take their styles
 * from the "empty_view" section of those directives.
 */
package com.prirero.android.ui.views;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.tabs.TabLayout;
import com.prirero.android.R;
import com.prirero.android.adapters.pagers.SessionsViewPagerAdapter;
import com.prirero.android.fragments.SessionsNavFragment;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.FiltersDocument;
import com.prirero.android.models.NoDataPlaceholder;
import com.prirero.android.models.navdoc.SessionsNavDoc;

/**
 * View of {@link SessionsNavFragment}: one page of sessions per day in a pager, with the days as
 * tabs. Search and filters are passed on to the pages through the pager adapter; a placeholder is
 * shown when there are no sessions at all.
 */
public class SessionsFragmentView extends FilterableFragmentView<SessionsNavDoc, SessionsNavFragment> {

    private final SessionsViewHolder sessionsViewHolder;
    /**
     * Null until setPagerAdapter; every method that uses it checks for null first.
     */
    private SessionsViewPagerAdapter pagerAdapter;

    public SessionsFragmentView(SessionsNavFragment fragment, SessionsNavDoc navDoc, View view) {
        super(fragment, navDoc, view);
        sessionsViewHolder = new SessionsViewHolder(view);
    }

    public void setPagerAdapter(SessionsViewPagerAdapter pagerAdapter) {
        // The adapter is stored and set on the pager before the tabs are linked, because
        // setupWithViewPager builds one tab per page from the pager's current adapter and its page
        // titles.
        this.pagerAdapter = pagerAdapter;
        sessionsViewHolder.pager.setAdapter(pagerAdapter);
        // The layout may have no tab row, so the tabs are optional.
        if (sessionsViewHolder.tabs != null) {
            sessionsViewHolder.tabs.setupWithViewPager(sessionsViewHolder.pager);
        }
    }

    @Override
    public void setupViews() {
        // Every page change is announced with the new day's title.
        sessionsViewHolder.pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateAccessibility(position);
            }
        });
        setupToolBar();
        themeViews();
    }

    @Override
    public void filter(FiltersDocument filter) {
        // A filter that comes before the adapter is set is dropped, not kept for later.
        if (pagerAdapter != null) {
            pagerAdapter.filter(filter);
        }
    }

    public void onSearch(String searchText) {
        if (pagerAdapter != null) {
            pagerAdapter.search(searchText);
        }
    }

    /**
     * Drops the search, so every page shows all its sessions again.
     */
    public void resetSearch() {
        // Goes through onSearch, so it also does nothing while no adapter is set; the adapter
        // decides what a null search text means.
        onSearch(null);
    }

    /**
     * Describes the pager with the title of the day at the given position, so screen readers say
     * which day is shown.
     */
    public void updateAccessibility(int position) {
        // Out-of-range positions keep the previous description: with three days, getCount is 3, so
        // positions 0 to 2 are used and -1 or 3 return early.
        if (pagerAdapter == null || position < 0 || position >= pagerAdapter.getCount()) {
            return;
        }
        sessionsViewHolder.pager.setContentDescription(pagerAdapter.getPageTitle(position));
    }

    public void showContent() {
        showViewWithAnimation(sessionsViewHolder.pager);
        if (sessionsViewHolder.tabs != null) {
            showViewWithAnimation(sessionsViewHolder.tabs);
        }
    }

    /**
     * Translated texts unless the nav doc's "nocontent" placeholder gives its own.
     */
    public void showNothingFoundPlaceholder() {
        // The translated defaults come first and are replaced one field at a time, so a
        // placeholder with a title but a null description shows its own title over the translated
        // subtitle.
        String title = getTrHelper().find("list_nav.nocontents.title");
        String description = getTrHelper().find("list_nav.nocontents.subtitle");

        final NoDataPlaceholder placeholder = navDoc.getNothingFoundPlaceholder();
        if (placeholder != null) {
            if (placeholder.getTitle() != null) {
                title = placeholder.getTitle();
            }
            if (placeholder.getDescription() != null) {
                description = placeholder.getDescription();
            }
        }

        // Unlike the tabs, these two text views are not checked for null, so the layout must
        // contain them.
        sessionsViewHolder.noDataTitle.setText(title);
        sessionsViewHolder.noDataDescription.setText(description);
        showViewWithAnimation(sessionsViewHolder.noDataTitle);
        showViewWithAnimation(sessionsViewHolder.noDataDescription);
    }

    public void hideNoDataPlaceholder() {
        // Hidden at once, with no animation, unlike showing.
        sessionsViewHolder.noDataTitle.setVisibility(View.GONE);
        sessionsViewHolder.noDataDescription.setVisibility(View.GONE);
    }

    @Override
    public void reThemeViews() {
        // The base class re-themes first, then this view applies its own directives on top.
        super.reThemeViews();
        themeViews();
    }

    @Override
    protected void themeViews() {
        super.themeViews();
        JsonNode directives = getNavThemeDirectives();
        themeToolBar();
        Themer.themeBackgroundView("view", getView(), directives);
        if (sessionsViewHolder.tabs != null) {
            Themer.themeTabLayout("tab_bar", sessionsViewHolder.tabs, directives);
        }
        // Jackson's path returns a missing node rather than null when there is no "empty_view", so
        // the two calls below always get a non-null node.
        final JsonNode emptyViewDirectives = directives.path("empty_view");
        Themer.themeTextView("title", sessionsViewHolder.noDataTitle, emptyViewDirectives);
        Themer.themeTextView("subtitle", sessionsViewHolder.noDataDescription, emptyViewDirectives);
    }

    @Override
    public SessionsViewHolder getViewHolder() {
        return sessionsViewHolder;
    }

    public static class SessionsViewHolder extends NavFragmentView.NavFragmentViewHolder {
        public final ViewPager pager;
        final TabLayout tabs;
        final TextView noDataTitle;
        final TextView noDataDescription;

        public SessionsViewHolder(View view) {
            super(view);
            pager = view.findViewById(R.id.pager);
            tabs = view.findViewById(R.id.tabs);
            noDataTitle = view.findViewById(R.id.no_data_title);
            noDataDescription = view.findViewById(R.id.no_data_description);
        }
    }
}
