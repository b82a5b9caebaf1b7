/*
 * Handles shownav requests by resolving parameters into a NavDoc and showing it. The parameters
 * are used directly when they carry no "_id". Otherwise they are merged over a nav definition
 * cached in the application, or over a document read from the active event database in the
 * background. The ids "nav_home" and "nav_home1" instead reset the fragment and bottom bar back
 * stacks. loadNavDocument ignores a repeat of the same NavDoc within one second, using static
 * fields shared by all instances. It shows a PDF viewer for document navs and a NavFragment for
 * other types.
 */
package com.prirero.android.functions;

import android.content.Intent;
import android.os.SystemClock;

import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.prirero.android.NavFragmentType;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.api.exceptions.DatabaseOperationException;
import com.prirero.android.bottombar.BottomNavUtils;
import com.prirero.android.bottombar.BottomNavigationNavFragment;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.models.navdoc.DocumentNavDoc;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.pdf.PdfManager;
import com.prirero.android.reporting.ReportingUtils;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Responds to shownav events, opens a view, screen, etc.
 */
public class OpenNavFunction extends UIPrireRoFunction {

    protected static final String TAG = OpenNavFunction.class.getSimpleName();

    /**
     * Passed to NavFragment.createNavFragment as its last argument for every non-document nav.
     */
    private static final boolean HAS_OWN_TOOLBAR = true;

    private static final int TIME_BETWEEN_EXECUTION = 1000;
    /**
     * Static, so the debounce in loadNavDocument applies across all instances, including
     * subclasses such as PresentNavFunction.
     */
    private static long lastExecutionTime = 0L;
    private static NavDoc lastNavDoc;

    private PrireRoApplication prireRoApplication = PrireRoApplication.getInstance();

    @Override
    public void execute(Fragment root) {
        FragmentManager fragmentManager;
        // A null root, as when called from a script, falls back to the application's JS fragment
        // manager.
        if (root != null) {
            fragmentManager = root.getFragmentManager();
        } else {
            fragmentManager = prireRoApplication.getJsFragmentManager();
        }
        final Map<String, Object> queryParams = getParameters();
        // A non-string "_id" makes this cast throw.
        final String navDocId = (String) queryParams.get("_id");

        Map<String, Map<String, Object>> allNavs = prireRoApplication.getAllNavs();

        if (Strings.isNullOrEmpty(navDocId)) {

            loadNavDocument(queryParams, fragmentManager);

        } else {
            // For home ids the method returns after the reset, but if the reset throws, the id is
            // still looked up as a normal nav below.
            if (navDocId.equals("nav_home1") || navDocId.equals("nav_home")) {
                // Popping back to "home": reset both the fragment and the bottombar back stacks.
                try {
                    // Pop the fragment backstack up to the root level.
                    FragmentHelper.clearFragmentsBackStack(fragmentManager, "shownav 'home'");

                    // Pop the bottombar nav backstack up to the root level.
                    BottomNavigationNavFragment.navBackstack.clear();
                    // Bottom bar listeners are told about the cleared nav back stack through this
                    // local broadcast.
                    LocalBroadcastManager.getInstance(prireRoApplication).sendBroadcast(new Intent("BottomNavigationNavFragment#navEvent"));
                    BottomNavUtils.onNavigationUpdated(fragmentManager);

                    return;
                } catch (Exception e) {
                    PrireRoLog.w(TAG, "Unable to pop backstack to " + navDocId, e);
                }
            }

            if (allNavs.containsKey(navDocId)) {
                Map<String, Object> queryParamsFromNavDoc = allNavs.get(navDocId);
                // Copies the cached definition before merging so the map held by the application
                // is not changed. Query parameters go in last and override matching keys, so with
                // a cached title "A" and a query title "B", the nav opens with "B".
                Map<String, Object> modifiableNavParams = new HashMap<>();
                modifiableNavParams.putAll(queryParamsFromNavDoc);
                modifiableNavParams.putAll(queryParams);
                loadNavDocument(modifiableNavParams, fragmentManager);
            } else {
                final FragmentManager fragmentManagerForLoad = fragmentManager;
                new AsyncTask<Void, Void, Map<String, Object>>() {
                    @Override
                    protected Map<String, Object> doInBackground(Void... params) throws Exception {
                        PrireRoDatabase eventDatabase = prireRoApplication.getActiveEvent().getEventDatabase();
                        Map<String, Object> retrievedDoc = new HashMap<>();
                        try {
                            // A database failure leaves the empty map in place, so the nav is then
                            // built from the query parameters alone.
                            retrievedDoc = eventDatabase.get(Map.class, navDocId);
                        } catch (DatabaseOperationException ex) {
                            Timber.w(ex, "DatabaseOperationException during loading of home-launcher");
                        }
                        retrievedDoc.putAll(queryParams);
                        return retrievedDoc;
                    }

                    @Override
                    protected void onSuccess(Map<String, Object> retrievedDoc) {
                        // Runs on the success path of the background task, not inside
                        // doInBackground.
                        loadNavDocument(retrievedDoc, fragmentManagerForLoad);
                    }

                    @Override
                    protected void onError(Throwable error) {
                        PrireRoLog.e(TAG, "Unable to load nav with the id: " + navDocId, error);
                    }
                }.execute();
            }
        }
    }

    @VisibleForTesting
    public void loadNavDocument(Map<String, Object> queryParams, FragmentManager fragmentManager) {
        try {
            ObjectMapper objectMapper = ObjectMapperFactory.getObjectMapper();
            // Any conversion failure, including an unknown nav type, is caught by the outer catch
            // and logged.
            NavDoc navDoc = objectMapper.convertValue(queryParams, NavDoc.class);

            // prevent nav from opening twice within one-sec time frame
            if (navDoc.equals(lastNavDoc) && (SystemClock.elapsedRealtime() - lastExecutionTime) < TIME_BETWEEN_EXECUTION) {
                return;
            }

            // The timestamp and the last doc are updated only for calls that pass the debounce.
            lastExecutionTime = SystemClock.elapsedRealtime();
            lastNavDoc = navDoc;

            // The fullscreen flag from the nav doc is honoured only on tablets.
            boolean fullscreen = prireRoApplication.isTablet() && navDoc.isFullscreen();
            ReportingUtils.leaveBreadcrumb("opening screen " + navDoc.getBreadcrumbName());

            if (navDoc.getNavType() == NavFragmentType.DocumentNav) {
                // A ClassCastException from this cast would be caught by the outer catch and
                // logged.
                DocumentNavDoc documentNavDoc = (DocumentNavDoc) navDoc;
                PdfManager.getInstance().showPdfFragment(fragmentManager, documentNavDoc, fullscreen);
            } else {
                NavFragment navFragment;
                try {
                    // mUri comes from the superclass and can be set in tests through
                    // setPrireRoUri.
                    navFragment = NavFragment.createNavFragment(navDoc, mUri.isBeforeStart(), HAS_OWN_TOOLBAR);
                } catch (IllegalStateException e) {
                    PrireRoLog.e(TAG, "Unable to create fragment", e);
                    return;
                }

                // Goes through the overridable addTopFragment, which PresentNavFunction replaces
                // to clear the back stack first.
                addTopFragment(navFragment, navDoc.getId(), fullscreen);
            }
        } catch (Exception e) {
            PrireRoLog.e(TAG, "Unable to execute fragment transaction!", e);
        }
    }

    @VisibleForTesting
    public void setLastNavDoc(NavDoc navDoc) {
        // Writes the static field, so it sets the debounce state for every instance.
        lastNavDoc = navDoc;
    }

    @VisibleForTesting
    public void setPrireRoUri(PrireRoUri uri) {
        super.setUri(uri);
    }
}
