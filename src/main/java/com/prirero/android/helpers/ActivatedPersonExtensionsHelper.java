/*
 * Loads named data sources and publishes each result both to RenderValues and to AsActPax under
 * the source's name. It keeps them current by registering a local broadcast receiver per source,
 * which reloads that source when one of its reload triggers is broadcast. Receivers are kept in a
 * static list shared by all callers. Each call to
 * updateActivatedPersonExtensionsAndRegisterListeners adds a new receiver per entry, and
 * clearListeners unregisters and forgets all of them.
 */
package com.prirero.android.helpers;

import android.content.BroadcastReceiver;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appreload.AppReloadFilter;
import com.prirero.android.appreload.receivers.delayed.SimpleDelayedAppReloadReceiver;
import com.prirero.android.appscripts.core.context.AsActPax;
import com.prirero.android.models.DataSource;
import com.prirero.android.models.ds.SourceConsumer;
import com.prirero.android.models.ds.SourceLoader;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivatedPersonExtensionsHelper {
    protected static final ServiceManager mSmgr = ServiceManager.getInstance();
    protected final ObjectMapper mMapper;
    /**
     * Holds every receiver registered by updateActivatedPersonExtensionsAndRegisterListeners, so
     * clearListeners can unregister them from the same LocalBroadcastManager.
     */
    protected static List<BroadcastReceiver> singleDsUpdateReceivers = new ArrayList<>();

    @SuppressWarnings("Convert2streamapi")
    public static void clearListeners() {
        LocalBroadcastManager loader = LocalBroadcastManager.getInstance(PrireRoApplication.getInstance());

        for (BroadcastReceiver receiver : singleDsUpdateReceivers) {
            loader.unregisterReceiver(receiver);
        }

        // Emptying the list after unregistering keeps it holding only receivers that are still
        // registered.
        singleDsUpdateReceivers.clear();
    }

    protected static void loadSource(final String name, final SourceLoader sourceLoader, final boolean isRawResponse) {
        sourceLoader.loadSource(new SourceConsumer() {
            @Override
            public void onSourceLoaded(List<Map<String, Object>> source) {
                // A null or empty result publishes nothing, so whatever was published earlier
                // under this name is left as it was.
                if (source != null && !source.isEmpty()) {

                    // For raw responses, each returned map is expected to wrap its data under a
                    // rows key and maps without it are skipped. When several maps carry rows, each
                    // one is published in turn under the same name.
                    if (isRawResponse) {
                        for (Map<String, Object> r : source) {
                            if (r.containsKey("rows")) {
                                RenderValues.addActivatedPersonExtensionMapping(name, r.get("rows"));

                                AsActPax.addActivatedPersonExtensionProperty(name, r.get("rows"));
                            }
                        }
                    } else {
                        RenderValues.addActivatedPersonExtensionMapping(name, source);

                        AsActPax.addActivatedPersonExtensionProperty(name, source);
                    }
                }
            }
        });
    }

    @SuppressWarnings("Convert2streamapi")
    public static void updateActivatedPersonExtensionsAndRegisterListeners(Map<String, DataSource> extensions) {
        LocalBroadcastManager loader = LocalBroadcastManager.getInstance(PrireRoApplication.getInstance());
        for (Map.Entry<String, DataSource> entry : extensions.entrySet()) {
            final String name = entry.getKey();
            final DataSource dataSource = entry.getValue();

            // The loader is keyed by the name under an activatedPersonExtension prefix, and the
            // reload receiver below reuses this same loader instance.
            final SourceLoader sourceLoader = SourceLoader.forDataSource(dataSource,"activatedPersonExtension/" + name);
            ActivatedPersonExtensionsHelper.loadSource(name, sourceLoader, dataSource.isRawResponse());

            SimpleDelayedAppReloadReceiver receiver = new SimpleDelayedAppReloadReceiver() {
                @Override
                protected void onReloadTriggered() {
                    ActivatedPersonExtensionsHelper.loadSource(name, sourceLoader, dataSource.isRawResponse());
                }
            };
            singleDsUpdateReceivers.add(receiver);

            // The filter is built from the data source's reload triggers, so only those broadcasts
            // make the receiver run loadSource again.
            loader.registerReceiver(receiver,  new AppReloadFilter(dataSource.getReloadTriggers()));
        }
    }

    public ActivatedPersonExtensionsHelper() {
        mMapper = ObjectMapperFactory.getObjectMapper();
    }
}
