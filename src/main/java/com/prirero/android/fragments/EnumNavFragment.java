/*
 * Displays an enum-type navigation document and rebuilds it when the app signals changes. Reload
 * triggers are gathered from the base class plus the data source of every header and element.
 * Document-change events go through a delayed reload receiver: the home nav, whose id is
 * "nav_home1", re-reads its document from the event database in the background, while other navs
 * only rebuild their views. In dual-pane mode the home nav also invalidates the options menu on
 * pause and resume.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appreload.receivers.delayed.DelayedAppReloadReceiver;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.models.DataSource;
import com.prirero.android.models.navdoc.EnumNavDoc;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.ui.views.EnumFragmentView;
import com.prirero.android.utils.ReloadTriggers;

import java.util.HashMap;
import java.util.List;

public class EnumNavFragment extends NavFragment<EnumNavDoc, EnumFragmentView> {
    protected static final String TAG = EnumNavFragment.class.getSimpleName();
    protected final PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected EnumFragmentView mView;
    /**
     * Initialised here and not written anywhere in this class.
     */
    protected boolean mDualColumn = false;

    @NonNull
    @Override
    protected BaseAppReloadReceiver getAppReloadReceiver() {
        // Forwards both receiver callbacks to this fragment's own onDocumentChanged and onNotify.
        return new DelayedAppReloadReceiver() {
            @Override
            protected void onDocumentChanged(List<HashMap<String, Object>> changedDocs) {
                EnumNavFragment.this.onDocumentChanged(changedDocs);
            }

            @Override
            protected void onNotify() {
                EnumNavFragment.this.onNotify();
            }
        };
    }

    @Override
    protected ReloadTriggers getReloadTriggers() {
        // Starts from the base triggers and adds those of each data source; a null nav doc returns
        // the base set unchanged.
        ReloadTriggers reloadTriggers = super.getReloadTriggers();
        if (getNavDoc() == null) {
            return reloadTriggers;
        }
        for (NavDoc navDoc : getNavDoc().getHeaders()) {
            DataSource dataSource = navDoc.getDataSource();
            if (dataSource != null) {
                reloadTriggers.addAll(dataSource.getReloadTriggers());
            }
        }
        for (NavDoc navDoc : getNavDoc().getElements()) {
            DataSource dataSource = navDoc.getDataSource();
            if (dataSource != null) {
                reloadTriggers.addAll(dataSource.getReloadTriggers());
            }
        }
        return reloadTriggers;
    }

    protected boolean isEnumHomeFragment() {
        if (getNavDoc() == null) {
            return false;
        }
        // The comparison ignores case, so "NAV_HOME1" also counts as the home nav.
        return "nav_home1".equalsIgnoreCase(getNavDoc().getId());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActionBar() != null) {
            getActionBar().show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup navNavigationView = (ViewGroup) inflateFragmentView(inflater, container, R.layout.fragment_enum_nav);
        // The handlers below all work through mView, so it must be set here before any reload
        // callback arrives.
        mView = new EnumFragmentView(this, getNavDoc(), navNavigationView);
        mView.setupViews();

        return mView.getView();
    }

    protected void onDocumentChanged(List<HashMap<String, Object>> changedDocs) {
        if (isEnumHomeFragment()) {
            // The home nav is re-read from the database because its stored document may have
            // changed; other navs only redraw from their current nav doc.
            new EnumNavReloader().execute();
        } else {
            mView.setupViews();
        }
    }

    protected void onNotify() {
        mView.setupViews();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (isEnumHomeFragment() && mApp.isDualPanes()) {
            // update the actionbar before leaving the fragment at the dual frames
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Same menu refresh as onPause, so the action bar reflects the home nav again when it
        // returns in dual-pane mode.
        if (isEnumHomeFragment() && mApp.isDualPanes()) {
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    protected void onReloadTriggered() {
    }

    // Reloads the nav when receiving a document change event.
    protected class EnumNavReloader extends SimpleTask {

        /**
         * Filled by doInBackground and read by onSuccess.
         */
        protected EnumNavDoc doc;

        @Override
        protected void doInBackground() throws Exception {

            String id = getNavDoc().getId();
            // With no id the lookup is skipped and doc stays null.
            if (id == null) return;

            doc = mApp.getActiveEvent().getEventDatabase().get(EnumNavDoc.class, id);
        }

        @Override
        protected void onSuccess() {
            // The fresh document replaces the nav doc in both the fragment and the view before the
            // views are rebuilt.
            setNavDoc(doc);
            mView.setNavDoc(doc);
            mView.setupViews();
        }
    }
}
