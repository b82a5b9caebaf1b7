package com.prirero.android.appscripts.core;

import androidx.annotation.WorkerThread;

import com.prirero.android.appscripts.core.changetracker.JsChangeTracker;
import com.prirero.android.appscripts.core.context.AsBeaconsManager;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.TimeHelper;
import com.prirero.android.models.AppScripts;
import com.prirero.android.utils.PrireRoLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Execute all global-level app scripts.
 * Values of
 * the keys in the app scripts map with unique key-stems
 * (_on_load, _on_unload, _on_show, _on_hide) will be
 * executed in JS Executor thread.
 */
public class AsGlobalEventHandlers {
    /**
     * Matched with contains(), not equals(), so any source key holding this stem counts as a load
     * handler.
     */
    private static final String ON_LOAD_JS = "_on_load";
    private static final String ON_UNLOAD_JS = "_on_unload";
    private static final String ON_SHOW_JS = "_on_show";
    private static final String ON_HIDE_JS = "_on_hide";
    /**
     * Static so hide and show timestamps are shared across instances; held in epoch seconds and 0
     * until the first hide.
     */
    private static long inBackgroundSince;
    /**
     * Epoch seconds of the last show, 0 until the first show; handed to hide scripts.
     */
    private static long inForegroundSince;
    private final String TAG = AsGlobalEventHandlers.class.getSimpleName();
    /*
     * contain onLoad scripts in all Contexts to call this scripts in 'lazy'
     * way
     */
    private List<String> onLoadScripts = new ArrayList<>();
    /*
     * contain onUnload scripts in all Contexts to call this scripts in 'lazy'
     * way
     */
    private List<String> onUnloadScripts = new ArrayList<>();
    /*
     * contain onShow scripts in all Contexts to call this scripts in 'lazy'
     * way
     */
    private List<String> onShowScripts = new ArrayList<>();
    /*
     * contain onHide scripts in all Contexts to call this scripts in 'lazy'
     * way
     */
    private List<String> onHideScripts = new ArrayList<>();

    /**
     * Scans the sources once at construction; scripts added to AppScripts later are not picked up
     * by this instance.
     */
    public AsGlobalEventHandlers() {
        findGlobalEventsScripts(AppScripts.INSTANCE.getSources());
    }

    @SuppressWarnings("unchecked")
    private void findGlobalEventsScripts(Map<String, Object> map) {

        // Nested maps with no scripts, as well as a missing source tree, end the scan for that
        // branch.
        if (map == null)
            return; // context has no scripts

        for (Map.Entry<String, Object> curEntry : map.entrySet()) {
            // Nested maps are searched recursively, so handlers are collected from every context
            // level into the same flat lists.
            if (curEntry.getValue() instanceof Map) {
                findGlobalEventsScripts((Map<String, Object>) curEntry.getValue());
            } else {
                // Checked in this order, so a key holding more than one stem goes only into the
                // first matching list; "_on_unload" does not contain "_on_load", so the two never
                // clash.
                if (curEntry.getKey().contains(ON_LOAD_JS)) {
                    onLoadScripts.add(CouchTyper.toString(curEntry.getValue()));
                } else if (curEntry.getKey().contains(ON_UNLOAD_JS)) {
                    onUnloadScripts.add(CouchTyper.toString(curEntry.getValue()));
                } else if (curEntry.getKey().contains(ON_SHOW_JS)) {
                    onShowScripts.add(CouchTyper.toString(curEntry.getValue()));
                } else if (curEntry.getKey().contains(ON_HIDE_JS)) {
                    onHideScripts.add(CouchTyper.toString(curEntry.getValue()));
                }
            }
        }
    }

    public void executeOnHideScripts() {
        // Recorded before the scripts run so the next show can report how long the app was hidden,
        // e.g. hidden at 1000 s and shown at 1060 s gives inBackgroundSince 1000.
        inBackgroundSince = TimeHelper.getSystemTimeInMillis() / 1000L;
        // Starts the hide label that executeOnShowScripts later removes to compute
        // secondsInBackground.
        TimeHelper.saveTimeLabel(ON_HIDE_JS);
        long secondsInForeground = TimeHelper.removeTimeLabel(ON_SHOW_JS) / 1000L;

        for (String script : onHideScripts) {
            // A fresh map per script so one script cannot change the parameters the next one sees.
            Map<String, Object> parameter = new HashMap<>();
            parameter.put("inForegroundSince", inForegroundSince);
            // The show label was removed once before the loop, so every hide script gets the same
            // foreground duration; the millisecond value is turned into whole seconds, e.g. 90500 ms
            // becomes 90.
            parameter.put("secondsInForeground", secondsInForeground);
            // Runs asynchronously; errors are only logged and never stop the remaining hide
            // scripts.
            AsExecutors.getAsExecutor().runScript(script, parameter, ON_HIDE_JS, new OnScriptExecutedCallBack() {

                @Override
                public void onErrorResult(Throwable error) {
                    PrireRoLog.w(TAG, "Unable to execute " + ON_HIDE_JS + " script.", error);
                }

                @Override
                public void onSuccessResult(Object result) {

                }
            });
        }
    }

    public void executeOnLoadScripts() {
        for (String script : onLoadScripts) {
            // Load scripts receive no parameters.
            AsExecutors.getAsExecutor().runScript(script, null, ON_LOAD_JS, new OnScriptExecutedCallBack() {

                @Override
                public void onErrorResult(Throwable error) {
                    PrireRoLog.w(TAG, "Unable to execute " + ON_LOAD_JS + " script.", error);
                }

                @Override
                public void onSuccessResult(Object result) {

                }
            });
        }
    }

    public void executeOnShowScripts() {
        inForegroundSince = TimeHelper.getSystemTimeInMillis() / 1000L;
        // Starts the show label that the next hide removes to report secondsInForeground.
        TimeHelper.saveTimeLabel(ON_SHOW_JS);
        long secondsInBackground = TimeHelper.removeTimeLabel(ON_HIDE_JS) / 1000L;

        for (String script : onShowScripts) {
            Map<String, Object> parameter = new HashMap<>();
            parameter.put("inBackgroundSince", inBackgroundSince);
            // The hide label set by executeOnHideScripts was consumed once before the loop; the
            // value is in milliseconds until divided down to seconds.
            parameter.put("secondsInBackground", secondsInBackground);
            AsExecutors.getAsExecutor().runScript(script, parameter, ON_SHOW_JS, new OnScriptExecutedCallBack() {

                @Override
                public void onErrorResult(Throwable error) {
                    PrireRoLog.w(TAG, "Unable to execute " + ON_SHOW_JS + " script.", error);
                }

                @Override
                public void onSuccessResult(Object result) {

                }
            });
        }
    }

    /**
     * This method must be called in background thread!
     */
    @WorkerThread
    public void executeOnUnloadScripts() {
        // Resolved once so every unload script runs on the same executor.
        AsExecutor asExecutor = AsExecutors.getAsExecutor();
        for (String script : onUnloadScripts) {
            try {
                // Each script runs synchronously to completion before the next, which is why this
                // method must not run on the main thread.
                asExecutor.runScriptSynchronously(script, null, ON_UNLOAD_JS);
            } catch (Throwable error) {
                // A failing unload script is logged and skipped so the rest still run and the
                // cleanup below still happens.
                PrireRoLog.w(TAG, "Unable to execute " + ON_UNLOAD_JS + " script.", error);
            }
        }

        // Listeners are cleared only after every unload script has run, so those scripts can still
        // see them.
        JsChangeTracker.getInstance().removeAllListenersOnUnload();
        AsBeaconsManager.clearListeners();
    }
}
