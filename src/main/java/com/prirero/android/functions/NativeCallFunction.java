/*
 * Answers native calls made from web content. The "name" parameter selects a value, such as active
 * event data, locale and translations, converted timestamps, device and app details, or the server
 * URL. execute first records the WebView of the calling WebView, scan or VR nav fragment, then
 * dispatches on name without regard to case. Most branches send the value back through
 * invokeJsCallback, which loads a javascript: URL into that WebView. setActivatedPerson separately
 * loads a person from the active event's database in a SimpleTask and stores it on the event.
 */
package com.prirero.android.functions;

import android.os.Build;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoServer;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.fragments.ScanNavFragment;
import com.prirero.android.fragments.VrNavFragment;
import com.prirero.android.fragments.WebViewNavFragment;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.helpers.TimeZoneHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.ActivatedPerson;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.AndroidUDID;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class NativeCallFunction extends PrireRoFunction {

    /**
     * Captured once when the class is initialised and shared by every instance.
     */
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();

    protected static final ObjectMapper mMapper = ObjectMapperFactory.getObjectMapper();

    private static final String TAG = NativeCallFunction.class.getSimpleName();

    // will be used to address js callback function
    private WebView mCurrentWebView;

    @Override
    public void execute(Fragment fragment) {

        final Map<String, Object> params = getParameters();
        // Without parameters there is nothing to dispatch on.
        if (params == null) {
            return;
        }

        // For any other fragment type, mCurrentWebView keeps its earlier value, which is null on a
        // new instance. Callbacks are then built and logged but never loaded.
        if (fragment instanceof WebViewNavFragment) {
            WebViewNavFragment nav = (WebViewNavFragment) fragment;
            mCurrentWebView = nav.getWebView();
        } else if (fragment instanceof ScanNavFragment) {
            ScanNavFragment nav = (ScanNavFragment) fragment;
            mCurrentWebView = nav.getWebView();
        } else if (fragment instanceof  VrNavFragment) {
            mCurrentWebView = ((VrNavFragment)fragment).getWebView();
        }

        // May be null. invokeJsCallback then returns at once, so branches that pass it produce no
        // call.
        final String callback = (String) params.get("callback");

        // A call without a name is ignored, even if it has a callback.
        if (!params.containsKey("name")) {
            return;
        }

        final String name = (String) params.get("name");

        // This branch and the two manifest branches call the JavaScript function named after the
        // call itself, not the callback parameter. They pass raw JSON unquoted, so name "actpax"
        // loads javascript:actpax({...}). The catch also covers a null active event.
        if ("activatedperson".equalsIgnoreCase(name) || "actpax".equalsIgnoreCase(name)) {

            try {
                invokeJsCallback(name, mMapper.writeValueAsString(mApp.getActiveEvent().getActivatedPerson()), false);
            } catch (Exception e) {
                PrireRoLog.e(TAG, "Unable to write activated person");
            }
        } else if ("logger".equalsIgnoreCase(name)) {

            // Only logs the msg parameter. No callback is made.
            PrireRoLog.v(TAG, "[Native Log] " + params.get("msg"));

        } else if ("eid".equalsIgnoreCase(name)) {

            final PrireRoEvent activeEvent = mApp.getActiveEvent();
            // Without an active event, the callback receives an empty string, loaded as
            // callback('').
            final String eventId = activeEvent != null ? activeEvent.getEventId() : "";

            if (!Strings.isNullOrEmpty(callback)) {
                invokeJsCallback(callback, eventId, true);
            }

        } else if ("i18n".equalsIgnoreCase(name)) {
            final Locale defaultLocale = DeviceHelper.getSystemDefaultLocale();

            final Map<String, Object> i18nResponseMap = new HashMap<>();
            final TrHelper trHandler = TrHelper.getInstance();
            i18nResponseMap.put("current_locale", defaultLocale.toString());
            i18nResponseMap.put("current_locale_country_code", defaultLocale.getCountry());
            // Both language keys carry the same ISO 639 code.
            i18nResponseMap.put("current_locale_language_code", DeviceHelper.getSystemIso639Language());
            i18nResponseMap.put("system_language_code", DeviceHelper.getSystemIso639Language());

            // The global translation document is embedded as a nested object in the JSON.
            i18nResponseMap.put("i18n", trHandler.getGlobalTrDocument());

            final ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
            try {
                // Passed unquoted, so the callback receives a JavaScript object literal rather
                // than a string.
                invokeJsCallback(callback, mapper.writeValueAsString(i18nResponseMap), false);
            } catch (Exception e) {
                PrireRoLog.e(TAG, "Unable to execute callback!", e);
            }

        } else if ("manifest".equalsIgnoreCase(name)) {

            try {
                invokeJsCallback(name, mMapper.writeValueAsString(mApp.getActiveEvent().getEventManifest()), false);
            } catch (Exception e) {
                PrireRoLog.e(TAG, "Unable to write the event manifest");
            }
        } else if ("app_manifest".equalsIgnoreCase(name)) {
            try {
                invokeJsCallback(name, mMapper.writeValueAsString(mApp.getAppManifest()), false);
            } catch (Exception e) {
                PrireRoLog.e(TAG, "Unable to write the application manifest");
            }
        } else if ("todevicets".equalsIgnoreCase(name)) {
            // Renders the timestamp(s) through the todevicets template.
            String jsonResult = "";

            RenderValues rv = new RenderValues();
            Object ts = params.get("ts");
            // Each timestamp string is rendered through the template separately. The results are
            // serialised as a JSON array, which reaches JavaScript wrapped in single quotes as one
            // string.
            if (ts instanceof List) {
                // a list of timestamps is converted one by one
                List<String> times = new LinkedList<>();
                for (String t : (List<String>) ts) {
                    String converted = MustacheHelper.execute("{{todevicets}}" + t + "{{/todevicets}}", rv);
                    times.add(converted);
                }

                try {
                    jsonResult = ObjectMapperFactory.getObjectMapper().writeValueAsString(times);
                } catch (Exception e) {
                    // If serialisation fails, the callback is never called.
                    return;
                }
            } else {
                // A single value is rendered directly. A missing ts is concatenated as the text
                // null.
                jsonResult = MustacheHelper.execute("{{todevicets}}" + ts + "{{/todevicets}}", rv);
            }

            invokeJsCallback(callback, jsonResult, true);

        } else if ("tzoffsetsecs".equalsIgnoreCase(name)) {
            // difference between event and device time zone, in seconds
            if (!params.containsKey("callback")) {
                return;
            }

            // Each offset is divided by 1000, truncating, before the subtraction. For example, an
            // event offset of 3600000 and a device offset of -1800000 give 3600 - (-1800) = 5400,
            // sent as '5400'.
            final long tzOffset = (TimeZoneHelper.getEventTimeZoneOffset() / 1000L)
                    - (TimeZoneHelper.getDeviceTimeZoneOffset() / 1000L);

            invokeJsCallback(callback, String.valueOf(tzOffset), true);

        } else if ("udid".equalsIgnoreCase(name)) {

            final String udid = AndroidUDID.getUdid();

            invokeJsCallback(callback, udid, true);

        } else if ("mac".equalsIgnoreCase(name)) {

            // Android wifi mac address
            final String macAddress = Strings.nullToEmpty(NetworkHelper.getWifiMacAddress()).replace(":", "");

            // The address is sent with its colons removed, and a null address becomes an empty
            // string.
            invokeJsCallback(callback, macAddress, true);

        } else if ("eventDatabaseName".equalsIgnoreCase(name)) {
            final String dbName = PrireRoApi.getEventLocalDatabaseName(mApp.getActiveEvent());
            invokeJsCallback(callback, dbName, true);

        } else if ("couchbaseURL".equalsIgnoreCase(name)) {
            final PrireRoServer server = mApp.getDeviceServer();
            invokeJsCallback(callback, "http://" + server.getHost() + ":" + server.getPort(), true);

        } else if ("appversion".equalsIgnoreCase(name)) {
            invokeJsCallback(callback, AppHelper.INSTANCE.getAppVersion(), true);
        } else if ("os".equalsIgnoreCase(name)) {
            invokeJsCallback(callback, "Android", true);
        } else if ("osVersion".equalsIgnoreCase(name)) {
            // Sends the numeric API level as a string, not the release name.
            invokeJsCallback(callback, String.valueOf(Build.VERSION.SDK_INT), true);
        } else if ("platform".equalsIgnoreCase(name)) {
            invokeJsCallback(callback, DeviceHelper.getDeviceLongName(), true);
        } else if ("platformCode".equalsIgnoreCase(name)) {
            invokeJsCallback(callback, Build.DEVICE, true);
        } else if ("nav_id".equalsIgnoreCase(name)) {
            // Always answers with an empty string.
            invokeJsCallback(callback, "", true);
        } else {
            // An unknown name answers 'error' to the callback when one was supplied, and it is
            // always logged.
            if (params.containsKey("callback")) {
                invokeJsCallback(callback, "error", true);
            }
            PrireRoLog.w(TAG, "No support for native call: " + name);
        }
    }

    /**
     * Evaluates the callback as a JavaScript method
     *
     * @param callback name of the JavaScript function to call
     * @param json the value passed to the callback
     * @param resultAsString whether the value is passed quoted as a string literal
     */
    protected void invokeJsCallback(String callback, String json, boolean resultAsString) {

        // Without a callback name, no script is built or logged.
        if (Strings.isNullOrEmpty(callback)) {
            return;
        }

        final StringBuilder jsCallback = new StringBuilder();
        jsCallback.append("javascript:");
        jsCallback.append(callback);
        // The value is inserted without escaping. In unquoted mode it must be a valid JavaScript
        // expression. In quoted mode it must not contain a single quote, backslash or line break
        // if it is to stay one string literal.
        if (!resultAsString) {
            jsCallback.append('(');
            jsCallback.append(json);
            jsCallback.append(')');
        } else {
            jsCallback.append("('");
            jsCallback.append(json);
            jsCallback.append("')");
        }

        final String jsCallbackStr = jsCallback.toString();
        // The whole script, including the value, goes to the verbose log.
        PrireRoLog.v(TAG, "invoking callback: " + jsCallbackStr);
        // Loads the callback in the current WebView
        if (mCurrentWebView != null) {
            mCurrentWebView.loadUrl(jsCallbackStr);
        }
    }

    /**
     * Fetches the ActivatedPerson with id pid from the active event's database off the calling
     * thread, then sets it on the active event. Failures passed to onError are only logged as
     * warnings, and the event's person stays as it was.
     */
    protected void setActivatedPerson(String pid) {
        final String finalPid = pid;
        new SimpleTask() {
            @Override
            protected void doInBackground() throws IOException {
                PrireRoApplication app = PrireRoApplication.getInstance();
                ActivatedPerson person = app.getActiveEvent().getEventDatabase().get(ActivatedPerson.class, finalPid);
                app.getActiveEvent().setActivatedPerson(person);
            }

            @Override
            protected void onError(Throwable e) {
                PrireRoLog.w(NativeCallFunction.TAG, "Failed to set activated person", e);
            }
        }.execute();
    }
}
