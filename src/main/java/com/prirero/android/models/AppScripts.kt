/*
 * Holds the active event's app-scripts document as a nested map and serves JavaScript source text
 * from it by slash-separated path. setSources strips bookkeeping keys and keeps the revision. When
 * earlier sources exist, it runs unload scripts and clears the JS engine's script cache, then
 * stores the new map and runs load scripts. getJsSourceCode walks the map one path segment at a
 * time, while getLib and getValue return one top-level section.
 */
package com.prirero.android.models

import com.google.common.base.Strings
import com.prirero.android.PrireRoApplication
import com.prirero.android.appscripts.core.AsGlobalEventHandlers
import com.prirero.android.appscripts.core.JsEngine
import com.prirero.android.helpers.CouchTyper
import com.prirero.android.utils.PrireRoLog

import java.io.IOException
import java.util.concurrent.ExecutionException

object AppScripts: JsSources {
    private var currentRevision: String? = null
    private var sources: Map<String, Any>? = null
    private val mApp = PrireRoApplication.getInstance()
    private val TAG = AppScripts::class.java.simpleName

    /**
     * True only when there is an active event whose manifest has an appScripts value. Whether any
     * sources have been stored is not checked.
     */
    override fun appScriptsEnabled(): Boolean {
        if (mApp.activeEvent == null || mApp.activeEvent.eventManifest.appScripts == null) {
            return false
        }
        return true
    }

    /**
     * Returns an empty string until setSources has stored a revision.
     */
    override fun getCurrentRevision(): String {
        return Strings.nullToEmpty(currentRevision)
    }

    @Throws(IOException::class)
    override fun getJsSourceCode(jsPath: String?): String {
        if (jsPath == null || jsPath.isEmpty()) {
            throw IOException("Js path for require() must be specified, but found: $jsPath")
        }
        // Only trailing empty segments are dropped, so "lib/a/" resolves like "lib/a", but empty
        // segments in the middle are kept as lookup keys.
        val parts = jsPath.split("/").dropLastWhile { it.isEmpty() }
        // Each segment indexes the map reached so far, so "lib/util/date" reads
        // sources["lib"]["util"]["date"]. A null or non-map value met along the way makes the next
        // cast fail, and both failure kinds are caught below.
        var currentMapValue: Any? = sources
        try {
            for (part in parts) {
                currentMapValue = (currentMapValue as Map<String, Any>)[part]
            }
            // A null value at the last segment is sent down the same not-found path.
            if (currentMapValue == null) {
                throw NullPointerException("Missing leaf")
            }
            // Cast to string
            return currentMapValue as String
        } catch (e: ClassCastException) {
            val message = "No js source found in `appscripts` document for path: $jsPath"
            // A missing file under lib/locale/ is not logged as a warning, but it still throws.
            if (!jsPath.startsWith("lib/locale/")) {
                PrireRoLog.w(TAG, message, e)
            }
            throw IOException(message, e)
        } catch (e: NullPointerException) {
            val message = "No js source found in `appscripts` document for path: $jsPath"
            if (!jsPath.startsWith("lib/locale/")) {
                PrireRoLog.w(TAG, message, e)
            }
            throw IOException(message, e)

        }

    }

    fun getLib() : Map<String, Any>? {
        if (sources==null) return null
        else return CouchTyper.toNullableMap(sources!!.get("lib"))
    }

    fun getSources() : Map<String, Any>? {
        return this.sources
    }

    fun getValue(key: String) : Map<String, Any>? {
        if (sources==null) return null
        else return CouchTyper.toNullableMap(sources!!.get(key))
    }
    /**
     * Drops the sources without running unload scripts or clearing the script cache, and leaves
     * currentRevision unchanged.
     */
    fun initValues(){
        sources = null
    }

    fun getInstance(): AppScripts {
        return this
    }


    @Throws(ExecutionException::class)
    fun setSources(appScriptsDoc: MutableMap<String, Any>) {
        // The caller's map is changed in place and then stored as is, so only script entries and
        // sections remain in it.
        appScriptsDoc.remove("_id")
        appScriptsDoc.remove("fp_owner")
        appScriptsDoc.remove("fp_repl_priority")
        currentRevision = CouchTyper.toString(appScriptsDoc.remove("_rev"))

        // Run the unload scripts and clear the JS scripts cache of the previous sources
        if (sources != null) {
            AsGlobalEventHandlers().executeOnUnloadScripts()
            JsEngine.getInstance().asExecutor.cleanJsScriptsCache()
        }

        sources = appScriptsDoc


        // Load scripts run after the new map is stored, on every call including the first.
        AsGlobalEventHandlers().executeOnLoadScripts()
    }

}
