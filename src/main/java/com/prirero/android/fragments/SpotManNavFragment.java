/*
 * Hosts the SpotMan navigation document. The constructor takes the SpotMan nav doc from the active
 * event, onCreateView wraps the inflated layout in a SpotManFragmentView, and onActivityCreated
 * asks that view to build itself. A delayed app-reload receiver routes document changes and
 * notifications back into this fragment. A changed "nav_spotman" document is converted in a
 * background task and stored on the active event, the fragment and the view before the views are
 * rebuilt. Reload triggers combine the nav doc id with the data-source triggers of its elements.
 * The view field is cleared in onDestroy, and the reload-driven callbacks check it for null before
 * using it.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.lifecycle.LiveData;

import com.google.common.collect.Multimap;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appreload.receivers.delayed.DelayedAppReloadReceiver;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.eventlist.data.EventListRepository;
import com.prirero.android.eventlist.data.EventsData;
import com.prirero.android.eventlist.handler.EventListHandlerImpl;
import com.prirero.android.models.DataSource;
import com.prirero.android.models.SpotManNavDoc;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.modules.watermark.WatermarkViewModel;
import com.prirero.android.ui.views.SpotManFragmentView;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.ReloadTriggers;

import java.util.HashMap;
import java.util.List;

public class SpotManNavFragment extends NavFragment<SpotManNavDoc, SpotManFragmentView> {
    /**
     * Application singleton shared by all instances; the constructor, the watermark model and the
     * document-change task read the active event through it.
     */
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    public boolean reSetupViews;
    protected SpotManFragmentView view;
    /**
     * Built from whichever event is active when the fragment is constructed; its state is applied
     * once in onCreateView.
     */
    private WatermarkViewModel watermarkViewModel = new WatermarkViewModel(mApp.getActiveEvent());

    /**
     * Nothing is set when no event is active; the setNavDoc override below also ignores a null
     * SpotMan doc, so the base class keeps its previous value.
     */
    public SpotManNavFragment() {
        if (mApp.getActiveEvent() != null) {
            SpotManNavDoc spotManDoc = mApp.getActiveEvent().getSpotManDoc();
            setNavDoc(spotManDoc);
            setArgumentsNavDoc(spotManDoc);
        }
    }

    /**
     * The repository's LiveData is observed with this fragment as lifecycle owner, so each
     * emission purges installed invitation events. Each call adds a new observer, and this is
     * called on every onCreateView.
     */
    private void purgeInstalledInvitationEvents() {
        EventListRepository eventListRepository = new EventListRepository();
        LiveData<EventsData> eventListHandler = eventListRepository.fetchInvitationEventsData();

        eventListHandler.observe(this, eventsData -> {
            EventListHandlerImpl.INSTANCE.purgeInstalledInvitationEvents(null, eventsData);
        });
    }

    @NonNull
    @Override
    protected BaseAppReloadReceiver getAppReloadReceiver() {
        // Both notification paths map to onNotify, so the notification payload itself is not used;
        // only document lists reach onDocumentChanged.
        return new DelayedAppReloadReceiver() {
            @Override
            protected void onDocumentChanged(List<HashMap<String, Object>> documents) {
                SpotManNavFragment.this.onDocumentChanged(documents);
            }

            @Override
            protected void onNotificationData(Multimap<String, HashMap<String, Object>> notificationData) {
                SpotManNavFragment.this.onNotify();
            }

            @Override
            protected void onNotify() {
                SpotManNavFragment.this.onNotify();
            }
        };
    }

    @Override
    protected ReloadTriggers getReloadTriggers() {
        ReloadTriggers reloadTriggers = super.getReloadTriggers();
        // Without a nav doc only the base triggers are returned, since there is no id or element
        // list to add.
        if (getNavDoc() == null) return reloadTriggers;

        // Registers the nav doc's own id so that a change to the document itself triggers a
        // reload.
        reloadTriggers.addDocId(getNavDoc().getId());
        for (NavDoc doc : getNavDoc().getElements()) {
            // An element whose data source throws is skipped, so one faulty element does not drop
            // the triggers collected from the others.
            try {
                DataSource dataSource = doc.getDataSource();
                if (dataSource == null) continue;

                reloadTriggers.addAll(dataSource.getReloadTriggers());
            } catch (Exception exc) {
                continue;
            }
        }

        return reloadTriggers;
    }

    @Override
    protected void onReloadTriggered() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // view is created in onCreateView, which runs before onActivityCreated in the fragment
        // lifecycle.
        view.setupViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setOwnToolbar(false);
        View fragView = inflater.inflate(R.layout.fragment_spotman_nav, container, false);
        view = new SpotManFragmentView(this, getNavDoc(), fragView);

        // Starts observing invitation events each time the view is created.
        purgeInstalledInvitationEvents();

        // Applies the watermark state once, when the view is created; later state changes are not
        // observed here.
        showOrHideWatermark(watermarkViewModel.getState());

        return view.getView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the replicator-status listener registered under the "syncrow_nav" key, but only
        // when a status object exists.
        if (getServiceManager().getReplicatorsStatus() != null) {
            getServiceManager().getReplicatorsStatus().removeListener("syncrow_nav");
        }

        // Clearing the view makes later reload callbacks return early instead of touching a
        // destroyed layout.
        view = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void setNavMenu() {

    }

    protected void onDocumentChanged(List<HashMap<String, Object>> documents) {
        // Document changes can arrive after onDestroy, when view is already null.
        if (view == null) return; // the view was already destroyed

        HashMap newChangedSpotManDoc = null;

        // The loop never breaks, so when several documents carry the id "nav_spotman" the last one
        // wins; documents with any other id are ignored.
        for (HashMap doc : documents)
            if (doc != null && doc.get("_id").equals("nav_spotman"))
                newChangedSpotManDoc = doc;

        if (newChangedSpotManDoc != null) {
            final HashMap fNewChangedSpotManDoc = newChangedSpotManDoc;

            new SimpleTask() {
                @Override
                protected void doInBackground() throws Exception {
                    // The JSON map is converted off the main thread, and the result is stored on
                    // the active event, the fragment and the view before onSuccess rebuilds the
                    // views.
                    SpotManNavDoc navDoc = ObjectMapperFactory.getObjectMapper().convertValue(fNewChangedSpotManDoc, SpotManNavDoc.class);

                    mApp.getActiveEvent().setSpotManDoc(navDoc);
                    setNavDoc(navDoc);
                    view.setNavDoc(navDoc);
                }

                @Override
                protected void onSuccess() {
                    // Reads view into a local once, because onDestroy may clear the field while
                    // the background work runs.
                    SpotManFragmentView fView = view;
                    if (fView != null) {
                        fView.setupViews();
                    }
                }
            }.execute();

        } else {
            // Unrelated document changes still rebuild the views from the current nav doc, since
            // they may affect its data sources.
            view.setupViews();
        }
    }

    /**
     * Rebuilds only while the view still reports that its first setup is pending, so repeated
     * calls do not redo finished work.
     */
    public void onMenu1stShown() {
        if (view.isFirstViewSetUpPending()) {
            view.setupViews();
        }
    }

    protected void onNotify() {
        SpotManFragmentView fView = view;
        if (fView != null) {
            fView.setupViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setTitle() {
        // In dual-pane mode the title is cleared; in single-pane mode this method sets nothing.
        if (mApp.isDualPanes())
            super.setTitle("");
    }

    @VisibleForTesting
    public void showOrHideWatermark(WatermarkViewModel.WatermarkState state) {
        // The watermark view belongs to the activity layout, not this fragment's layout.
        final View watermark = getPrireRoActivity().findViewById(R.id.watermark);

        switch (state) {
            case GONE:
                watermark.setVisibility(View.GONE);
                break;
            case VISIBLE:
                watermark.setVisibility(View.VISIBLE);
                break;
            // Any other state leaves the current visibility unchanged.
            default:
                break;
        }
    }

    @Override
    public void setNavDoc(SpotManNavDoc navDoc) {
        // A null doc is ignored, so the previously set nav doc stays in place.
        if (navDoc == null) {
            return;
        }
        super.setNavDoc(navDoc);
    }
}
