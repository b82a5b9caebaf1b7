/*
 * Renders Mustache template strings against data, compiling each distinct template text once and
 * reusing it from a shared concurrent cache. Null or empty templates and any render failure yield
 * an empty string, and a marker data object returns the template unrendered. renderMap and
 * renderCollection walk nested maps and lists, rendering every key and scalar value, and the Rx
 * variants run a render on the computation scheduler and deliver it on the main thread.
 */
package com.prirero.android.helpers;

import androidx.annotation.NonNull;

import com.google.common.base.Strings;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.utils.DoNotRenderValues;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class MustacheHelper {
    /**
     * Keyed by the template source text; entries are only added in this file, and the map is
     * shared by all threads calling execute.
     */
    protected static ConcurrentMap<String, Template> tplCache = new ConcurrentHashMap<>(500);

	private MustacheHelper() {
	}

	private static final String TAG = MustacheHelper.class.getSimpleName();

    public static String execute(final String tpl) {
        return MustacheHelper.execute(tpl, new RenderValues());
    }

    public static String execute(String tpl, String key, String value) {
        RenderValues map = new RenderValues();
        map.put(key, value);
        return MustacheHelper.execute(tpl, map);
    }

    @NonNull
    public static String execute(String key, Map<String, Object> navDocRenderMappings, RenderValues renderValues) {
        // The value under key in the mappings is turned into a template string by CouchTyper
        // before rendering.
        return execute(CouchTyper.toString(navDocRenderMappings.get(key)), renderValues);
    }

    /**
     * Will cache compiled Mustache templates to improve performance.
     *
     * @param tpl - template
     * @param dataValues - data
     * @return - rendered Mustache template
     */
    @NonNull
    public static String execute(String tpl, Object dataValues) {
        // Identity check against the single marker instance: the raw text is returned as is, even
        // when null.
        if (dataValues == DoNotRenderValues.instance) {
            return tpl;
        }
        try {
            // Returning here also keeps null out of the cache, which a ConcurrentHashMap rejects
            // as a key.
            if (Strings.isNullOrEmpty(tpl)) {
                return "";
            }

            Template template;
            if (!tplCache.containsKey(tpl)) {
                // defaultValue("") makes missing or null variables render as empty text instead of
                // failing.
                template = Mustache.compiler().defaultValue("").compile(tpl);
                tplCache.put(tpl, template);
            } else {
                template = tplCache.get(tpl);
            }

            return template.execute(dataValues);
        } catch (Exception e) {
            PrireRoLog.e(TAG, "Failed to execute template:" + tpl + " error: " + e.getMessage());
            return "";
        }
    }

    @NonNull
    public static String executeNavRenderMappings(String tpl, NavDoc navDoc, RenderValues renderValues) {
        return MustacheHelper.execute(navDoc.getMustacheTemplate(tpl), renderValues);
    }

    public static Single<String> executeRx(String template) {
        return Single.fromCallable(() -> execute(template)).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
    }

    public static Single<String> executeRx(String template, Object dataValues) {
        return Single.fromCallable(() -> execute(template, dataValues)).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
    }

    public static Map<String, Object> renderMap(Map<String, Object> toRender, Object data) {
        // LinkedHashMap keeps the input order; if two keys render to the same text, the later
        // entry's value is kept.
        Map<String, Object> rendered = new LinkedHashMap<>(toRender.size());
        for (Map.Entry<String, Object> entry : toRender.entrySet()) {
            rendered.put(execute(entry.getKey(), data), renderInner(entry.getValue(), data));
        }
        return rendered;
    }

    public static Object renderCollection(Collection toRender, Object data) {
        List<Object> newToRender = new ArrayList<>(toRender.size());
        for (Object item : toRender) {
            newToRender.add(renderInner(item, data));
        }
        return newToRender;

    }

    /**
     * Recurses through nested maps and collections, so every leaf in the result is a rendered
     * String.
     */
    private static Object renderInner(Object toRender, Object data) {
        if (toRender instanceof Map) {
            return renderMap((Map<String, Object>)toRender, data);
        } else if (toRender instanceof Collection) {
            return renderCollection((Collection) toRender, data);
        } else if (toRender instanceof String || toRender instanceof Number || toRender instanceof Boolean || toRender == null) {
            // Scalars become template text first: 5 renders as "5", true as "true", and null as
            // the text "null".
            return execute(String.valueOf(toRender), data);
        } else {
            // This call is outside execute's try, so the exception reaches the caller of renderMap
            // or renderCollection.
            throw new IllegalArgumentException("Only strings, maps and lists are supported. But got: " + toRender);
        }
    }
}
