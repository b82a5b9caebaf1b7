/*
 * Makes sure every kickback document of an event exists in the device's local database. Call order
 * matters: setEvent must come first, onPreExecute then adds the event's own id, and doInBackground
 * merges the fixed mix-ins into the event's kickback set. Each id is then handled on a fixed
 * thread pool: a local lookup, or a fetch from the node with attachments and revisions followed by
 * a _bulk_docs insert with new_edits set to false. A fetched "settings" document is attached to
 * the event, and the event's own document is converted and set on the event. The first recorded
 * error is rethrown once the pool finishes or the one-minute wait runs out.
 */
package com.prirero.android.tasks;

import androidx.annotation.CallSuper;

import com.couchbase.lite.router.URLConnection;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.common.util.IOUtils;
import com.palominolabs.http.url.UrlBuilder;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.models.EventDocument;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.SettingsDocument;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Response;

/**
 *  Loads kickbacks from Node and saves them locally.
 */
public class LoadKickbackTask extends SimpleTask {

    /**
     * Bounds the per-kickback loop: i starts at 1 and the loop runs while i < 4.
     */
    private static final int maxKickBackAttempt = 3;
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected static final String TAG = LoadKickbackTask.class.getSimpleName();

    /**
     * Must be set through setEvent before execution, because onPreExecute and every worker
     * dereference it.
     */
    private PrireRoEvent event;

    /**
     * Ids loaded in addition to the event's own kickbacks: theme, replsettings and settings from
     * the constructor, plus the event id added in onPreExecute.
     */
    protected List<String> kickBacksMixIns;

    public LoadKickbackTask() {
        kickBacksMixIns = new ArrayList<>();
        // Add in the rest of the kickbacks that we need
        kickBacksMixIns.addAll(Arrays.asList("theme", "replsettings", "settings"));
    }


    private PrireRoDatabase getDeviceDatabase() {
        return event.getDeviceDatabase();
    }

    /**
     * Only "settings" is acted on. It is read back from the local database and attached to the
     * event; if that read throws, the event receives a null settings document.
     */
    private void handleKickback(String param) {
        if (param.equals("settings")) {
            final PrireRoDatabase db = getDeviceDatabase();

            SettingsDocument settings = null;
            try {
                settings = db.get(SettingsDocument.class, "settings");
            } catch (IOException ex) {
                PrireRoLog.e(TAG, "handleKickback: " + ex.toString());
            }

            this.event.setSettingsDocument(settings);
        }
    }

    /**
     * Any status outside 200–399 throws. 500, 502 and 504 map to 1192, 1191 and 1193, and any
     * other status, for example 404, maps to 1190. Redirect statuses pass.
     */
    private void validate(Response response, String param) throws BackEndTask.BackEndException {
        int status = response.code();
        if (status >= 400 || status < 200) {
            PrireRoLog.e(TAG, "Loading of kickback failed: " + param + ", Status code: " + status + "; " + response.message());
            BackEndTask.BackEndException beException = null;
            switch(status){
                case 500:
                    beException = new BackEndTask.BackEndException(1192, "instantiation.activation_assistance");
                    break;
                case 502:
                    beException = new BackEndTask.BackEndException(1191, "instantiation.activation_assistance");
                    break;
                case 504:
                    beException = new BackEndTask.BackEndException(1193, "instantiation.activation_assistance");
                    break;
                default :
                    beException = new BackEndTask.BackEndException(1190, "instantiation.activation_assistance");
            }
            throw beException;
        }
    }

    @Override
    protected void doInBackground() throws Exception {
        final ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();

        // When the event has no activation flow or no kickback set, the set is replaced by an
        // empty one, so only the mix-ins are loaded.
        if(null == this.event.getEventManifest().getActivationFlow() || null == this.event.getKickbacks()) {
            this.event.setKickbacks(new HashSet<String>());
        }
        // Mix-ins already present are dropped first, so the following addAll adds each id only
        // once.
        this.kickBacksMixIns.removeAll(this.event.getKickbacks());
        this.event.getKickbacks().addAll(this.kickBacksMixIns);

        // The pool size is the smaller of the core count and the kickback count, so 8 cores and 4
        // kickbacks give 4 threads. The set always holds at least the three constructor mix-ins,
        // so the size is never zero.
        final ExecutorService executor = Executors.newFixedThreadPool(Math.min(Runtime.getRuntime().availableProcessors(), this.event.getKickbacks().size()));
        // Shared by all workers; compareAndSet(null, …) keeps only the first error, and later
        // errors are just logged.
        final AtomicReference<Exception> failure = new AtomicReference<>();

        for (final String param : this.event.getKickbacks()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {

                    boolean isKickbackLoaded = false;
                    int i = 1;

                    while (!isKickbackLoaded && i < (maxKickBackAttempt + 1)) {

                        JsonNode kickbackDoc;

                        try {

                            // A document already in the local database is used as is and never
                            // refetched.
                            kickbackDoc = getDeviceDatabase().get(JsonNode.class, param);

                        } catch (IOException e) { // here we assume that IO exception is due to file not found in case of CBL db.

                            PrireRoLog.i(TAG, "Kickback is not in the local db, starting loading: " + param);

                            // prepare request
                            Response response;
                            final long start = System.currentTimeMillis();

                            try {

                                // Attachments and revision history are requested so the document
                                // can be inserted with its server revisions intact.
                                final String kickbackUrl = PrireRoApi.getNodeDatabaseUrl(event) + "/" + param + "?attachments=true&revs=true";
                                response = new RemoteUrlLoader(kickbackUrl).get();

                            } catch (IOException e1) {
                                PrireRoLog.e(TAG, "Wrong url for kickback", e1);
                                // The fetch error is logged and this kickback's runnable ends
                                // without setting failure, so this case alone does not fail the
                                // task.
                                return;
                            }

                            try {
                                validate(response, param);
                            } catch (BackEndTask.BackEndException e1) {
                                PrireRoLog.e(TAG, "Invalid response for kickback", e1);
                                // Recorded so that doInBackground rethrows it after the pool
                                // finishes.
                                failure.compareAndSet(null, e1);
                                return;
                            }

                            InputStream in = response.body().byteStream();

                            try {
                                kickbackDoc = mapper.readTree(in);
                            } catch (IOException ex) {
                                PrireRoLog.e(TAG, "Invalid format for kickback", ex);
                                return;
                            }

                            // insert this kickback in couch

                            ObjectNode requestNode = JsonNodeFactory.instance.objectNode();
                            // With new_edits false, CouchDB-style _bulk_docs stores the supplied
                            // _rev and revisions instead of creating a new revision, keeping the
                            // local copy in step with the node.
                            requestNode.put("new_edits", false);

                            ArrayNode docAsArrayNode = JsonNodeFactory.instance.arrayNode();
                            docAsArrayNode.add(kickbackDoc);

                            requestNode.set("docs", (JsonNode) docAsArrayNode);

                            final String eventDb = PrireRoApi.getEventLocalDatabaseUrl(event);
                            final URL bulkDocsUrl;
                            URLConnection bulkResponse;
                            int code;
                            byte[] docsAsBytes;
                            ByteArrayInputStream docsAsIS = null;

                            try {

                                bulkDocsUrl = new URL(eventDb + "/_bulk_docs");

                                docsAsBytes = mapper.writeValueAsBytes(requestNode);
                                docsAsIS = new ByteArrayInputStream(docsAsBytes);

                                bulkResponse = getDeviceDatabase().getRequestLocal(UrlBuilder.fromUrl(bulkDocsUrl), "POST", docsAsIS, null);

                                code = bulkResponse.getResponseCode();
                                // Response codes 200–399 count as success. Anything else throws
                                // 1182, which the catch below records as the failure.
                                if (code >= 200 && code < 400) {

                                    final long finish = System.currentTimeMillis();
                                    PrireRoLog.i(TAG, "Kickback " + param + " took " + (finish - start) + " ms to load");

                                } else {

                                    throw new BackEndTask.BackEndException(1182, "instantiation.activation_assistance");
                                }

                            } catch (Exception ex) {

                                PrireRoLog.e(TAG, "Cannot insert kickback", ex);
                                failure.compareAndSet(null, ex);
                                return;

                            } finally {

                                // Runs on success and on failure, so the request stream is always
                                // closed.
                                IOUtils.closeQuietly(docsAsIS);
                            }

                            //
                            //  Kickback is local now, handle it: in case it is 'settings'
                            //
                            handleKickback(param);

                        }

                        // If this is the event document, assign it to the event
                        if (event.getEventId().equals(param)) {

                            JsonNode node = kickbackDoc;
                            // Applies both to a document found locally and to one just fetched,
                            // because kickbackDoc holds the document in either case. The tree is
                            // converted directly into an EventDocument without being serialised
                            // again.
                            EventDocument eventDocument = ObjectMapperFactory.getObjectMapper().convertValue(node, EventDocument.class);
                            event.setEventDoc(eventDocument);
                            event.setParentEvent(eventDocument.getParentEvent());
                            MeDoc.getAndSaveAsync();

                        }
                        // Marks the kickback as done, which ends the while loop after this pass.
                        isKickbackLoaded = true;
                        i++;

                    }
                }


            });
        }

        try {
            // shutdown stops new submissions, but tasks already queued still run to completion.
            executor.shutdown();
            // Waits at most one minute; unfinished loads are then interrupted by shutdownNow in
            // finally, and the task fails.
            if (!executor.awaitTermination(1, TimeUnit.MINUTES)) {
                failure.compareAndSet(null, new TimeoutException("Kickbacks not loaded within one minute"));
            }
        } catch (InterruptedException e) {
            // An interrupted wait is only logged and does not set failure; shutdownNow in finally
            // still interrupts the workers.
            PrireRoLog.w(TAG, "Unable to load kickbacks", e);
        } finally {
            executor.shutdownNow();
        }
        if (failure.get() != null) {
            // Rethrows only the first recorded error, so the task fails if any worker recorded one
            // or the wait timed out.
            throw failure.get();
        }

    }

    @CallSuper
    @Override
    protected void onPreExecute() {
        // Runs before doInBackground, so the event's own document is always part of the mix-ins
        // that are merged in.
        kickBacksMixIns.add(event.getEventId());
    }

    public void setEvent(PrireRoEvent mEvent) {

        this.event = mEvent;
    }


}
