// A stand-in for the Puller class of older Couchbase Lite builds, which Couchbase Lite 1.4.1 no
// longer has: there a pull is a Replication in the PULL direction, run by its PullerInternal. This
// Puller is that Replication, with its settings passed to the constructor.
package com.couchbase.lite.replicator;

import com.couchbase.lite.Database;
import com.couchbase.lite.support.HttpClientFactory;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A pull replication from {@code remote} into {@code db}.
 */
public class Puller extends Replication {
    private final boolean startOffline;
    private final int startDelayMs;

    /**
     * @param db             the local database pulled into
     * @param remote         the remote database URL
     * @param filter         the remote filter function name, or null for none
     * @param filterParams   the filter's parameters, or null for none
     * @param continuous     true to keep pulling changes, false for one pass
     * @param createTarget   whether the target database is created when missing
     * @param startOffline   true to go offline right after {@link #start()}, until {@link #goOnline()}
     * @param startDelayMs   a delay before {@link #start()} takes effect; 0 or less starts at once
     * @param clientFactory  the HTTP client factory, or null for the default one
     * @param docIds         the only document ids to pull, or null for all
     */
    public Puller(Database db, URL remote, String filter, Map<String, Object> filterParams,
                  boolean continuous, boolean createTarget, boolean startOffline, int startDelayMs,
                  HttpClientFactory clientFactory, List<String> docIds) {
        super(db, remote, Direction.PULL, clientFactory);
        this.startOffline = startOffline;
        this.startDelayMs = startDelayMs;
        setContinuous(continuous);
        setCreateTarget(createTarget);
        if (filter != null) {
            setFilter(filter);
        }
        if (filterParams != null) {
            setFilterParams(filterParams);
        }
        if (docIds != null) {
            setDocIds(docIds);
        }
    }

    @Override
    public void start() {
        if (startDelayMs <= 0) {
            startNow();
            return;
        }
        final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
        timer.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    startNow();
                } finally {
                    timer.shutdown();
                }
            }
        }, startDelayMs, TimeUnit.MILLISECONDS);
    }

    private void startNow() {
        super.start();
        if (startOffline) {
            goOffline();
        }
    }

    @Override
    public boolean isPull() {
        return true;
    }
}
