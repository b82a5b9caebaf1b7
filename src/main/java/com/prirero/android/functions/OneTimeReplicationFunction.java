/*
 * Replicates a set of documents once and then runs the configured nav events as Success or Fail.
 * When "success_on_exists" is set, execute first checks whether every document can already be read
 * from the active event database, and replicates only if one cannot. The static replicate removes
 * null and empty ids and shows a loading screen when asked. Unless the tracker already holds a
 * dispatcher for the same id set, it runs replication and then the existence check on the io
 * scheduler. The shared tracker links calls for the same id set, and replicate is synchronized, so
 * concurrent calls take turns at that check.
 */
package com.prirero.android.functions;

import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;

import com.annimon.stream.Stream;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.replicator.Replication;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoDocument;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.fragments.LoadingFragment;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.helpers.OneTimeReplicationTracker;
import com.prirero.android.helpers.UrlCacher;
import com.prirero.android.models.NavEvent;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.utils.RenderValues;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Replicates the given documents once and runs the configured nav events on success or failure.
 */
class OneTimeReplicationFunction extends UIPrireRoFunction {

    /**
     * Application singleton, captured once per instance in the initializer below and used to run
     * Success events when all documents are already present.
     */
    private PrireRoApplication prireRoApplication;

    {
        prireRoApplication = PrireRoApplication.getInstance();
    }


    /**
     * Drops null and empty ids so they never reach replication, for example ["a", null, "", "b"]
     * becomes ["a", "b"].
     */
    @VisibleForTesting
    public static List<String> removeNullOrEmptyDocIds(List<String> docIds) {
        return Stream.of(docIds)
                .filter(it -> !(it == null || it.isEmpty()))
                .toList();
    }

    /**
     * Instance-side entry that passes the parameters on to the static replicate.
     */
    private void replicate(Fragment root, ReplicateParams params) {
        replicate(params);
    }

    /**
     * Blocks the calling thread, polling once per second until the replication stops, and stops it
     * early when the device goes offline or the loading screen asks to cancel. Afterwards it
     * throws unless the replication ended with no error while online. When "success_on_exists" is
     * set it never throws, and the existence check that follows decides the outcome instead.
     */
    private static void replicateAndWait(HashSet<String> docIds,
                                         UrlCacher.LoadingStatusDispatcher<LoadingFragment> loadingDispatcher,
                                         ReplicateParams params) throws CouchbaseLiteException, InterruptedException, IOException {
        Replication replication = ServiceManager.getInstance().startDocsReplication(docIds, null);
        while ((replication.isRunning())) {
            if (!NetworkHelper.isOnline() || loadingDispatcher.isCancellationRequested()) {
                replication.stop();
                break;
            }
            Thread.sleep(TimeUnit.SECONDS.toMillis(1));
        }
        // Example: going offline mid-run stops the loop, and the online test here then fails, so
        // the IOException is thrown unless the flag is set.
        if (!(replication.getLastError() == null && NetworkHelper.isOnline()) && !params.isAlwaysConsiderAsSuccessIfDocsPresent()) {
            throw new IOException("One Time Replication failed", replication.getLastError());
        }
    }

    // Fails if any of the documents cannot be read from the active event database
    private static void validateDocsExistence(HashSet<String> docIds) throws IOException {
        PrireRoDatabase eventDatabase = PrireRoApplication.getInstance().getActiveEvent().getEventDatabase();
        for (String docId : docIds) {
            // The returned document is discarded, because only an exception thrown by this read
            // matters.
            eventDatabase.get(PrireRoDocument.class, docId);
        }
    }

    @Override
    public void execute(Fragment root) {
        final ReplicateParams replicateParams = getParameters(ReplicateParams.class);
        // Parameters that cannot be read leave the function doing nothing and running no events.
        if (replicateParams == null) {
            return;
        }

        // Duplicate ids collapse here, but null and empty ids are filtered only on the replicate
        // path.
        final HashSet<String> uniqueDocIds = new HashSet<>(replicateParams.getDocIds());
        final List<NavEvent> onEvents = replicateParams.getNavEventSpecs();
        final boolean alwaysConsiderAsSuccessIfDocsPresent = replicateParams.isAlwaysConsiderAsSuccessIfDocsPresent();

        AsyncTask<Void, Void, Void> taskToValidate = new SimpleTask() {
            @Override
            protected void doInBackground() throws Exception {
                validateDocsExistence(uniqueDocIds);
            }

            // Any read failure, not only a missing document, falls back to a full replication.
            @Override
            protected void onError(Throwable error) {
                // not all docs are present locally, start replication
                replicate(root, replicateParams);
            }

            // Every document could be read locally, so Success events run with no network call.
            @Override
            protected void onSuccess() {
                NavEventsUtils.runEvents(onEvents, NavEvent.NavEventType.Success, new RenderValues(), prireRoApplication);
            }
        };

        if (alwaysConsiderAsSuccessIfDocsPresent) {
            taskToValidate.execute();
        } else {
            replicate(root, replicateParams);
        }
    }

    /**
     * Both the existence check and the dispatcher lookup happen under this class lock, so two
     * calls for the same id set cannot both start a replication.
     */
    public static synchronized void replicate(ReplicateParams params) {
        HashSet<String> docIds = new HashSet<>(removeNullOrEmptyDocIds(params.getDocIds()));
        final List<NavEvent> onEvents = params.getNavEventSpecs();
        final boolean showLoadingIndicator = params.getShowLoadingIndicator();
        final String loadingTitle = params.getLoadingTitle();

        OneTimeReplicationTracker fragmentBasedReplicationTracker = OneTimeReplicationTracker.getFragmentBasedReplicationTracker();
        // Read before getLoadingDispatcher below, so it reflects whether a replication for this id
        // set was already tracked before this call.
        boolean dispatcherExists = fragmentBasedReplicationTracker.isLoadingDispatcherExists(docIds);
        UrlCacher.LoadingStatusDispatcher<LoadingFragment> statusDispatcher;
        // A loading screen only appears when there are doc ids to replicate and nav events to run
        // afterwards; otherwise an empty dispatcher is used.
        if (showLoadingIndicator && onEvents.size() > 0 && docIds.size() > 0) {
            LoadingFragment loadingFragment = LoadingFragment.newInstance(true, loadingTitle);
            FragmentHelper.addLoadingFragment(loadingFragment);

            statusDispatcher = fragmentBasedReplicationTracker.getLoadingDispatcher(docIds, loadingFragment);
        } else {
            statusDispatcher = UrlCacher.LoadingStatusDispatcher.getEmpty();
        }

        // With no ids or an already tracked id set, nothing is replicated and no events run from
        // this call.
        if (!dispatcherExists && docIds.size() > 0) {
            final UrlCacher.LoadingStatusDispatcher<LoadingFragment> finalStatusDispatcher = statusDispatcher;
            Single.just(docIds)
                    .subscribeOn(Schedulers.io())
                    .doOnSuccess(docIdsToLoad -> replicateAndWait(docIdsToLoad, finalStatusDispatcher, params))
                    .doOnSuccess(docIdsToLoad -> validateDocsExistence(docIdsToLoad))
                    .subscribe(
                            docIdsToLoad -> {
                                fragmentBasedReplicationTracker.removeDispatcher(docIdsToLoad);

                                // Events run only when the dispatcher reports the completion as
                                // handled, and then only once an activity is visible.
                                if (finalStatusDispatcher.onLoadingComplete()) {
                                    AppHelper.INSTANCE.onActivityVisible(manager ->
                                            NavEventsUtils.runEvents(onEvents, NavEvent.NavEventType.Success, new RenderValues())
                                    );
                                }
                            },
                            error -> {
                                Timber.e("documents not replicated: " + docIds, error);
                                fragmentBasedReplicationTracker.removeDispatcher(docIds);

                                boolean isFailureHandled = finalStatusDispatcher != null && finalStatusDispatcher.onLoadingComplete();
                                if (isFailureHandled) {
                                    AppHelper.INSTANCE.onActivityVisible(manager ->
                                            NavEventsUtils.runEvents(onEvents, NavEvent.NavEventType.Fail, new RenderValues())
                                    );
                                }
                            }
                    );
        }
    }

    public static class ReplicateParams {
        /**
         * Keys of the JSON parameter object that map to these fields.
         */
        @JsonProperty("document_ids")
        List<String> mDocIds;
        @JsonProperty("on")
        List<NavEvent> mNavEventSpecs;

        @JsonProperty("show_hud")
        boolean showLoadingIndicator = true;
        @JsonProperty("loading_title")
        String loadingTitle;
        @JsonProperty("success_on_exists")
        boolean alwaysConsiderAsSuccessIfDocsPresent;

        public List<String> getDocIds() {
            return mDocIds;
        }

        public String getLoadingTitle() {
            return loadingTitle;
        }

        public List<NavEvent> getNavEventSpecs() {
            // Returns an empty list when "on" is absent, so callers can call size() without a null
            // check.
            return MoreObjects.firstNonNull(mNavEventSpecs, ImmutableList.<NavEvent>of());
        }

        public boolean getShowLoadingIndicator() {
            return showLoadingIndicator;
        }

        public boolean isAlwaysConsiderAsSuccessIfDocsPresent() {
            return alwaysConsiderAsSuccessIfDocsPresent;
        }
    }

}
