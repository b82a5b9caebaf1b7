/*
 * Gives scripts control over the app's UI: running navigation actions or events, building alert
 * dialogs, looking up and inspecting navigation fragments, opening URLs in a Custom Tab, sharing
 * text or cached files, and showing in-app messages. Fragment lookups use the fragment manager the
 * application exposes for scripts and treat a missing manager as "nothing added". Work that runs
 * actions is handed to the worker executor inherited from the base classes, through a callable
 * that calls back into the static dispatcher here. Activities are launched from the current
 * activity when the app is visible, and otherwise from the application context as a new task.
 */
package com.prirero.android.appscripts.core.context;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appscripts.core.JsObjectAdapter;
import com.prirero.android.appscripts.core.context.ui.AsAlertDialog;
import com.prirero.android.appscripts.core.context.ui.AsNav;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.FileHelper;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.UrlCacher;
import com.prirero.android.notification.inapp.InAppNotificationDispatcherImpl;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.mozilla.javascript.NativeObject;

public class AsUi extends JsAwareObject {

    private static final long serialVersionUID = 9153048783583437987L;
    private static final String TAG = AsUi.class.getSimpleName();

    /**
     * Package-private and static so that the worker callable can call it off the script thread. A
     * string is run as an action with a fresh, empty set of render values. Any other value is
     * converted by Jackson into a HashMap and run as an event, so it must have a map-like shape or
     * the conversion throws.
     */
    static void runActionOrEvent(Object eventOrAction) throws Exception {
        if (eventOrAction instanceof String) {
            String action = CouchTyper.toString(eventOrAction);
            RenderValues externalRenderValues = new RenderValues();
            NavEventsUtils.runAction(action, externalRenderValues);
        } else {
            HashMap event = ObjectMapperFactory.getObjectMapper().convertValue(eventOrAction, HashMap.class);
            NavEventsUtils.runEvent(event);
        }
    }

    public JsObjectAdapter<AsAlertDialog> alert(Map args) throws IllegalAccessException,
            InstantiationException, InvocationTargetException {
        // The dialog is created through the script engine so the script receives an adapter around
        // it, then configured from the raw argument map before being returned.
        JsObjectAdapter<AsAlertDialog> alert = getJsEngine().newObject(AsAlertDialog.class);
        alert.getAdaptee().initializeDialog(args);
        return alert;
    }

    public void dispatchURL(Object action) {
        // Returns at once; the action or event runs later on a background worker, and any
        // exception it throws is not passed back to the caller here.
        executeAppScriptsWorkers(new DispatchUrlCallable(action));
    }

    @NonNull
    public JsObjectAdapter<AsNav> getNav(String id) throws IllegalAccessException, InstantiationException, InvocationTargetException {
        JsObjectAdapter<AsNav> navObject = getJsEngine().newObject(AsNav.class);
        FragmentManager fm = getApp().getJsFragmentManager();
        NavFragment navFragment = null;
        if (fm != null) {
            Fragment fragment = fm.findFragmentByTag(id);
            if (fragment instanceof NavFragment) {
                navFragment = (NavFragment) fragment;
            }
        }
        navObject.getAdaptee().initialize(navFragment);
        return navObject;
    }

    public boolean isNavAdded(String id) {
        FragmentManager fm = getApp().getJsFragmentManager();
        // True as soon as any fragment carries the tag, whatever its type or visibility.
        return fm != null && fm.findFragmentByTag(id) != null;
    }

    public boolean isNavDisplayed(String id) {

        FragmentManager fm = getApp().getJsFragmentManager();
        if (fm == null) {
            return false;
        }

        Fragment fragment = fm.findFragmentByTag(id);
        Fragment fullscreenFragment = fm.findFragmentById(R.id.fullscreen_container);
        // A fragment counts as displayed only when it is visible and either nothing sits in the
        // fullscreen container or it is that fullscreen fragment, so a visible fragment covered by
        // another fullscreen one returns false.
        return fragment != null && fragment.isVisible() && (fullscreenFragment == null || fragment.equals(fullscreenFragment));

    }

    public void presentSystemBrowser(Object urlOrParamMap) {

        Context activityContext = PrireRoApplication.getInstance().getJsActivityContext();
        // Without an activity context nothing is opened and the call returns quietly.
        if (activityContext == null) return;

        String url;
        if (urlOrParamMap instanceof String) {
            url = CouchTyper.toString(urlOrParamMap);
        } else {
            // Non-string input is read as an options map and only its "url" entry is used.
            Map optionsMap = CouchTyper.toMap(urlOrParamMap);
            url = CouchTyper.toString(optionsMap.get("url"));
        }

        Integer navBarColor = null;
        JsonNode theme = ThemeHelper.getInstance().getEventTheme().getDefault();
        JsonNode navigationBarNode = theme.get("navigation_bar");
        // The toolbar tint comes from the default theme's navigation_bar.background_color; when
        // that is absent, the Custom Tab keeps its default toolbar color.
        if (navigationBarNode != null && navigationBarNode.get("background_color") != null) {
            String tintColorCode = navigationBarNode.get("background_color").asText();
            navBarColor = ThemeHelper.getInstance().parseColor(tintColorCode);
        }

        CustomTabsIntent.Builder customTabsBuilder = new CustomTabsIntent.Builder();
        if (navBarColor != null) {
            customTabsBuilder.setToolbarColor(navBarColor);
        }
        CustomTabsIntent customTabIntent = customTabsBuilder.build();
        customTabIntent.intent.setData(Uri.parse(url));

        if (getApp().isVisible()) {
            // While the app is visible, the tab is started for a result from the current activity
            // with a fixed request code.
            getApp().getCurrentActivity().startActivityForResult(customTabIntent.intent, 27083);
        } else {
            // Starting an activity from the application context rather than an activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            customTabIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApp().startActivity(customTabIntent.intent);
        }
    }

    @Deprecated
    public void shareBinary(String uri, Map options) throws IOException {
        final Intent shareBinaryIntent = new Intent();
        shareBinaryIntent.setAction(Intent.ACTION_SEND);
        // The URI is first resolved to its locally cached file, which is then exposed through the
        // file helper as a shareable content URI.
        shareBinaryIntent.putExtra(Intent.EXTRA_STREAM, FileHelper.getUriFromFile(UrlCacher.getCachedFile(uri)));
        // setFlags replaces every flag, so it must come before addFlags; reversing the two lines
        // would drop NEW_TASK.
        shareBinaryIntent.setFlags(FileHelper.getReadPermissionFlags());
        shareBinaryIntent.setType("image/*");
        shareBinaryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        getApp().startActivity(shareBinaryIntent);
    }

    @Deprecated
    public void shareText(String text, Map options) {
        final Intent shareTextIntent = new Intent();
        shareTextIntent.setAction(Intent.ACTION_SEND);
        shareTextIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareTextIntent.setType("text/plain");
        shareTextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        getApp().startActivity(shareTextIntent);
    }

    public void showInAppMessage(Object jsMessage) {
        // The message must be a Rhino NativeObject; any other value makes the cast throw a
        // ClassCastException.
        InAppNotificationDispatcherImpl.INSTANCE.dispatch((NativeObject) jsMessage);
    }
}
