/*
 * Turns a PrireRoUri into a runnable command object and gives those commands shared parameter
 * handling. create asks the nested enum to match the uri's scheme and authority to a handler
 * class, instantiates that class by reflection and stores the uri on it. If any of those steps
 * throws, create falls back to EmptyFunction. Subclasses implement execute against a Fragment and
 * read their arguments through getParameters, which prefers the uri's parsed params map and
 * otherwise decodes the query string as JSON. addParams is a static helper that merges extra pairs
 * into a request map, nesting them one level deeper for runscript calls.
 */
package com.prirero.android.functions;

import androidx.annotation.VisibleForTesting;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Objects;
import com.google.common.base.MoreObjects;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public abstract class PrireRoFunction {

    /**
     * Subclasses that declare no tag of their own log under this one; SavePhotoFunction does,
     * while SaveAttachFunction shadows it.
     */
    protected static final String TAG = PrireRoFunction.class.getSimpleName();
    protected PrireRoUri mUri;

    protected void setUri(PrireRoUri uri) {
        mUri = uri;
    }

    public PrireRoUri getUri() {
        return mUri;
    }

    /**
     * Each handler class needs an accessible no-argument constructor, because newInstance is used.
     * On any exception the error is logged and an EmptyFunction with no uri is returned, so
     * callers never receive null. A null uri does not reach the catch, since fromUri maps it to
     * UnknownFunction.
     */
    public static PrireRoFunction create(PrireRoUri uri) {
        try {
            PrireRoFunction f = PrireRoFunctionType.fromUri(uri).handlerClass.newInstance();
            f.setUri(uri);
            return f;
        } catch (Exception e) {
            PrireRoLog.e(TAG, "Unable to instantiate class from the uri: " + uri);
            return new EmptyFunction();
        }
    }

    public static Map<String, Object> addParam(Map<String, Object> params, Pair<String, Object> param) {
        return addParams(params, Collections.singletonList(param));
    }

    /**
     * Mutates and returns the same map; a null map, a null list or an empty list returns params
     * untouched. When method is runscript in any case, pairs go into params.params.params,
     * otherwise into params.params, and missing levels are created as HashMaps. Example: {method:
     * runscript} with (a, 1) becomes {method: runscript, params: {params: {a: 1}}}. Existing
     * values at those levels must be HashMaps and method must be a String, or the casts throw.
     */
    public static Map<String, Object> addParams(Map<String, Object> params, List<Pair<String, Object>> paramsToPut) {
        if (params != null && paramsToPut != null && !paramsToPut.isEmpty()) {
            boolean isRunScriptFunction = false;
            if (params.get("method") != null && ((String) params.get("method")).equalsIgnoreCase("runscript")) {
                isRunScriptFunction = true;
                if (params.get("params") == null) {
                    params.put("params", new HashMap<String, Object>());
                }
                if (params.get("params") != null && (HashMap) ((HashMap) params.get("params")).get("params") == null) {
                    ((HashMap) params.get("params")).put("params", new HashMap<String, Object>());
                }
            } else if (params.get("params") == null) {
                params.put("params", new HashMap<String, Object>());
            }
            // Pairs are applied in list order, so a later pair replaces an earlier value stored
            // under the same key.
            for (Pair<String, Object> param : paramsToPut) {
                if (isRunScriptFunction) {
                    ((HashMap) ((HashMap) params.get("params")).get("params")).put(param.first, param.second);
                } else {
                    ((HashMap) params.get("params")).put(param.first, param.second);
                }
            }
        }
        return params;
    }

    public abstract void execute(Fragment fragment);

    /**
     * A uri's before-start flag counts only for functions other than OpenNavFunction and
     * AlertFunction; those two always return false.
     */
    public boolean isBeforeStartFunctionWithoutUi() {
        return !(this instanceof OpenNavFunction || this instanceof AlertFunction) &&
                mUri != null && mUri.isBeforeStart();
    }

    /**
     * The uri's own params map is returned as is; without it, the query string is decoded into a
     * Map. Null is returned when the uri or both sources are absent.
     */
    public Map<String, Object> getParameters() {
        if (mUri != null && mUri.getParams() != null) {
            return mUri.getParams();
        }
        return getParameters(Map.class);
    }

    @VisibleForTesting
    public void showWarningLog(String message) {
        Timber.w(message);
    }

    /**
     * Jackson converts the params map to clazz when present; otherwise the query string is
     * URL-decoded and parsed as JSON. On any failure a warning is logged and a default instance of
     * clazz is returned, or null if that cannot be built. For Map.class that is always null,
     * because an interface cannot be instantiated.
     */
    public <T> T getParameters(Class<T> clazz) {
        if (mUri == null || (mUri.getParams() == null && mUri.getQueryParams() == null)) {
            return null;
        }
        try {
            ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
            if (mUri.getParams() != null)
                return mapper.convertValue(mUri.getParams(), clazz);
            // Rewrites every '%' not followed by two hex digits as '%25' so URLDecoder does not
            // reject it. For example, "50%" becomes "50%25" and decodes back to "50%", while "%7B"
            // still decodes to '{'. URLDecoder also turns '+' into a space.
            String encodedPropString = mUri.getQueryParams().replaceAll("%(?![0-9a-fA-F]{2})", "%25");
            String decodedValue = URLDecoder.decode(encodedPropString, "UTF-8");
            return mapper.readValue(decodedValue, clazz);
        } catch (Exception e) {
            showWarningLog("Failed to parse: " + mUri.getQueryParams() + e.getMessage());
            try {
                return clazz.newInstance();
            } catch (java.lang.InstantiationException |
                    IllegalAccessException
                            ex) {
                return null;
            }
        }
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("uri", mUri)
                .toString();
    }

    /**
     * Entry order matters: fromUri returns the first case-insensitive match. The two empty-string
     * entries only match an empty authority, and then SystemFunction wins because it comes first.
     */
    public enum PrireRoFunctionType implements Serializable {
        Alert("alert", AlertFunction.class),
        CloseFullScreen("closefullscreennav", CloseFullScreenNavFunction.class),
        CloseLastNav("closeLastNav", CloseLastNavFunction.class),
        Eval("eval", EvalFunction.class),
        FlushReplications("flushreplications", FlushReplicationsFunction.class),
        FlushWebViewsPool("flushwebviewspool", FlushWebViewsPoolFunction.class),
        HideSpotman("hidespotman", HideSpotmanFunction.class),
        HttpReq("httpreq", HttpReqFunction.class),
        NativeCall("nativecall", NativeCallFunction.class),
        CacheFile("cachefile", CacheFileFunction.class),
        OneTimeReplication("singlerepl", OneTimeReplicationFunction.class),
        OpenNav("opennav", OpenNavFunction.class),
        PresentNav("presentnav", PresentNavFunction.class),
        OpenEventsList("openeventslist", OpenEventsListFunction.class),
        OpenAppSettingsFunction("openappsettings", OpenAppSettingsFunction.class),
        PlaySound("playsound", PlaySoundFunction.class),
        SaveAttach("saveattach", SaveAttachFunction.class),
        SavePhoto("savephoto", SavePhotoFunction.class),
        ShowNav("shownav", ShowNavFunction.class),
        SystemFunction("", SystemFunction.class),
        Vibrate("vibrate", VibrateFunction.class),
        AddToCalendarFunction("nativecalendar", AddToCalendarFunction.class),
        AddContactFunction("nativeaddressbook", AddContactFunction.class),
        RunScriptFunction("runscript", RunScriptFunction.class),
        PostInAppNotificationFunction("postnotification", PostInAppNotificationFunction.class),
        ResetNavigation("resetnavigation", ResetNavigationFunction.class),
        ShowLegalRequirements("showlegalrequirements", ShowLegalRequirementsFunction.class),
        Logout("logout", LogoutFunction.class),
        UnknownFunction("", EmptyFunction.class);

        final String stringValue;
        final Class<? extends PrireRoFunction> handlerClass;

        PrireRoFunctionType(String stringValue, Class<? extends PrireRoFunction> handlerClass) {
            this.stringValue = stringValue;
            this.handlerClass = handlerClass;
        }

        protected static PrireRoFunctionType fromUri(PrireRoUri uri) {
            if (uri == null || uri.getScheme() == null) {
                return UnknownFunction;
            }
            if (!uri.getScheme().equalsIgnoreCase("prirero")) {
                return SystemFunction;
            }
            String q = uri.getAuthority();
            for (PrireRoFunctionType f : PrireRoFunctionType.values()) {
                if (f.stringValue.equalsIgnoreCase(q)) {
                    return f;
                }
            }
            return UnknownFunction;
        }

        public String getStringValue() {
            return stringValue;
        }
    }

}
