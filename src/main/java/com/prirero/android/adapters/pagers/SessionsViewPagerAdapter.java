/*
 * Feeds a fragment-state pager with one SessionsListFragment per SessionPage, built from the
 * page's rows plus the latest search text and filters. The sessionPages list is the single source:
 * getCount, getPageTitle and getItem all index into it. addList merges pages into it, updateList
 * replaces it, and clear empties it; each then calls notifyDataSetChanged. search and filter save
 * their value for fragments created later and broadcast it locally for receivers already
 * listening.
 */
package com.prirero.android.adapters.pagers;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.fragments.SessionsListFragment;
import com.prirero.android.fragments.SessionsNavFragment;
import com.prirero.android.fragments.SessionsNavFragment.SessionPage;
import com.prirero.android.models.FiltersDocument;
import com.prirero.android.models.navdoc.SessionsNavDoc;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;
import com.prirero.android.utils.PrireRoLog;

import java.util.ArrayList;
import java.util.List;

public class SessionsViewPagerAdapter extends FragmentStatePagerAdapter {

    protected static final String TAG = "SessionsViewPagerAdapter";

    protected List<SessionPage> sessionPages;
    protected Context mContext;
    /**
     * Latest values given to search and filter; getItem passes them to every fragment it creates,
     * so a page built after a search or filter starts already searched or filtered.
     */
    protected String mSearch;
    protected FiltersDocument mFiltersDocument;
    protected SessionsNavDoc mNavDoc;

    public SessionsViewPagerAdapter(FragmentManager fm, Context context, SessionsNavDoc navDoc) {
        super(fm);
        this.sessionPages = new ArrayList<>();
        this.mContext = context;
        this.mNavDoc = navDoc;
    }

    @Override
    public SessionsListFragment getItem(int position) {
        // With no pages this returns null instead of indexing into an empty list.
        if (sessionPages == null || sessionPages.size() == 0) {
            return null;
        }
        List<BaseRowInfo> values = sessionPages.get(position).getValues();
        return SessionsListFragment.newInstance(mNavDoc, values, mSearch, mFiltersDocument);
    }

    @Override
    public String getPageTitle(int position) {
        SessionsNavFragment.SessionPage sessionPage = sessionPages.get(position);
        return sessionPage.getTitle();
    }

    @Override
    public int getCount() {
        return sessionPages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every fragment as gone makes the pager discard and recreate all pages on each
        // notifyDataSetChanged, so merged or replaced page contents are shown again.
        return POSITION_NONE;
    }

    public void addList(List<SessionPage> sessionPages) {
        try {
            // For each incoming page, the first existing page equal to it gets the new page merged
            // into it; otherwise the new page is appended. If the incoming list holds A twice and
            // A is new, the first A is appended and the second merges into it.
            for (SessionPage sessionPage : sessionPages) {
                Optional<SessionPage> mSessionPage = Stream.of(this.sessionPages)
                        .filter(sessionPage::equals)
                        .findFirst();
                mSessionPage
                        .ifPresentOrElse(page -> page.merge(sessionPage), () -> this.sessionPages.add(sessionPage));
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            PrireRoLog.e(TAG, "Fragment not in Fragment manager anymore", e);
        }
    }

    public void updateList(List<SessionPage> sessionPages) {
        try {
            // Copies the elements into the adapter's own list, so later changes to the caller's
            // list don't reach the pager.
            this.sessionPages.clear();
            this.sessionPages.addAll(sessionPages);
            notifyDataSetChanged();
        } catch (Exception e) {
            PrireRoLog.e(TAG, "Fragment not in Fragment manager anymore", e);
        }
    }

    public List<SessionPage> getSessionPages() {
        // Returns the live list; changing it directly skips notifyDataSetChanged.
        return sessionPages;
    }

    public void clear() {
        this.sessionPages.clear();
        notifyDataSetChanged();
    }

    public void search(String search) {
        mSearch = search;

        // The broadcast goes through LocalBroadcastManager under
        // SessionsListFragment.SEARCH_RECEIVER, so only receivers in this app registered for that
        // action get the new text.
        Intent intent = new Intent(SessionsListFragment.SEARCH_RECEIVER);
        intent.putExtra("search", search);
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).sendBroadcast(intent);

    }

    public void filter(FiltersDocument filtersDocument) {

        mFiltersDocument = filtersDocument;

        Intent intent = new Intent(SessionsListFragment.FILTER_RECEIVER);
        intent.putExtra("filter", filtersDocument);
        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).sendBroadcast(intent);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            // NullPointerException and IllegalStateException from the base finishUpdate are logged
            // and reported instead of thrown; other exceptions still propagate.
            super.finishUpdate(container);
        } catch (NullPointerException | IllegalStateException nullPointerException) {
            PrireRoLog.e(TAG, "Catch the NullPointerException in FragmentPagerAdapter.finishUpdate", nullPointerException);
            ReportingUtils.logHandledException(nullPointerException, "Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }
    }
}
