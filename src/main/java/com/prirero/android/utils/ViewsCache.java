package com.prirero.android.utils;

import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Strings;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.models.navdoc.RowNavDoc;
import com.prirero.android.ui.inflaters.BaseRowInflater;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

/**
 * Keeps one inflated row view per NavDoc between refreshes and drops views for docs that did not
 * appear in the latest request.
 */
public class ViewsCache {

    protected static final String TAG = ViewsCache.class.getSimpleName();

    protected final Map<NavDoc, ViewGroup> mViewCache = new HashMap<>();

    protected final Set<NavDoc> mLastUsedDocs = new HashSet<>();

    public void clear() {
        mViewCache.clear();
    }

    /**
     * @param navDoc navDoc to fetch view for
     * @param data   data for this view
     * @return view or null
     */
    protected ViewGroup getViewForNavDoc(RowNavDoc navDoc, JsonNode data) {

        final BaseRowInflater inflater = BaseRowInflater.getInflater(navDoc);
        if (inflater == null) {
            return null;
        }

        // Rows with a "show" data source are never reused from the cache.
        if (mViewCache.containsKey(navDoc) && !Strings.isNullOrEmpty(navDoc.getDataSource().getShow())) {
            mViewCache.remove(navDoc);
        }

        final ViewGroup rowView;
        if (mViewCache.containsKey(navDoc)) {
            rowView = mViewCache.get(navDoc);
            // A cached view may still sit in the layout it was last shown in; a view can have only
            // one parent, so it is detached here before the caller adds it again.
            if (rowView.getParent() != null) {
                ViewGroup scrollView = (ViewGroup) rowView.getParent();
                scrollView.removeView(rowView);
            }
            inflater.fetchCachedView(rowView, data);
        } else {
            rowView = inflater.fetchView(data);
            mViewCache.put(navDoc, rowView);
        }
        // Marks the doc as used in this pass so removeUnusedCache keeps its view; docs whose
        // inflater is null are never marked and lose their cached view.
        mLastUsedDocs.add(navDoc);

        return rowView;
    }

    /**
     * Creates views for each navDoc using data.
     * Removes unused views from local cache.
     *
     * @param navDocs list of navDocs to generate views for
     * @param data    common data for these views, for each view navDoc source data should be used.
     * @return list of views in the same order requested
     */
    public ArrayList<ViewGroup> getViewsForDocs(Collection<? extends RowNavDoc> navDocs, JsonNode data) {
        // init result array for proper order of navDocs returns. (key set would be used for removal of unused views)
        ArrayList<ViewGroup> result = new ArrayList<>(navDocs.size());
        for (RowNavDoc navDoc : navDocs) {
            try {
                ViewGroup view = getViewForNavDoc(navDoc, data);
                // No inflater for this doc type; the row is skipped rather than leaving a null in
                // the result.
                if (view == null) {
                    continue;
                }
                result.add(view);
            } catch (Exception e) {
                Timber.e(e, "Unable to load row's view data or inflate it, navDoc: " + navDoc);
            }
        }
        // Runs even when some rows failed, so a doc that threw this pass is dropped from the cache
        // and inflated fresh next time.
        removeUnusedCache();
        return result;
    }

    /**
     * Removes unused views from {@link #mViewCache mViewCache} based on {@link #mLastUsedDocs mLastUsedDocs}
     */
    protected void removeUnusedCache() {
        // once we got our final data, we should remove all docs that were removed
        mViewCache.keySet().retainAll(mLastUsedDocs);
        // Cleared after every pass so the next getViewsForDocs call starts counting usage from
        // zero.
        mLastUsedDocs.clear();
    }
}
