/*
 * Turns navigation targets into local broadcasts with one fixed action that a receiver elsewhere
 * runs. Each target string is rendered through MustacheHelper with the given render values and
 * sent under the "target" extra; the HashMap overload sends its map unrendered under
 * "target_object". Overloads fill in empty RenderValues and the application instance as context,
 * and then reach runEvent once per target, in list order.
 */
package com.prirero.android.helpers;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.models.NavEvent;
import com.prirero.android.utils.RenderValues;

import java.util.HashMap;
import java.util.List;

public class NavEventsUtils {
    private NavEventsUtils() { }

    public static void runAction(String target) {
        runAction(target, new RenderValues());
    }

    public static void runActions(List<String> targets) {
        runActions(targets, new RenderValues(), PrireRoApplication.getInstance());
    }

    public static void runEvents(List<NavEvent> navEvents, NavEvent.NavEventType filterByType, RenderValues renderValues) {
        runEvents(navEvents, filterByType, renderValues, PrireRoApplication.getInstance());
    }
    public static void runEvents(List<NavEvent> navEvents, RenderValues renderValues, Context context) {
        runEvents(navEvents, null, renderValues, context);
    }

    public static void runAction(String target, RenderValues renderValues) {
        NavEventsUtils.runEvent(renderValues, PrireRoApplication.getInstance(), target);
    }
    public static void runEvents(List<NavEvent> navEvents, NavEvent.NavEventType filterByType, RenderValues renderValues, Context context){
        // A null list sends nothing.
        if (navEvents == null) {
            return;
        }
        for (NavEvent event : navEvents) {
            // A null filter runs every event; otherwise only events of that exact type are sent.
            if (filterByType == null || event.getType() == filterByType) {
                NavEventsUtils.runEvent(renderValues, context, event.getTarget());
            }
        }
    }

    public static void runActions(List<String> targets, RenderValues renderValues, Context context) {
        if (targets == null) {
            return;
        }
        for (String target : targets) {
            runEvent(renderValues, context, target);
        }
    }

    public static void runEvent(RenderValues renderValues, Context context, String target) {
        // A render failure or a null target becomes "" in MustacheHelper, so a broadcast is still
        // sent with an empty target.
        target = MustacheHelper.execute(target, renderValues);
        
        Intent intent = new Intent("com.prirero.android.EXECUTE_PRIRERO_FUNCTION");
        intent.putExtra("target", target);

        // LocalBroadcastManager delivers only to receivers registered with it inside this app's
        // process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void runEvent(HashMap clonedEvent) {
        Intent intent = new Intent("com.prirero.android.EXECUTE_PRIRERO_FUNCTION");
        // The map goes into the intent as a Serializable extra and is not passed through template
        // rendering.
        intent.putExtra("target_object", clonedEvent);

        LocalBroadcastManager.getInstance(PrireRoApplication.getInstance()).sendBroadcast(intent);

    }
}
