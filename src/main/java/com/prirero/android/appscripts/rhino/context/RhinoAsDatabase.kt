/*
 * Exposes a database object to Rhino scripts. Methods marked @JSFunction and getters marked
 * @JSGetter become callable from JavaScript, and each one either forwards to the default in
 * AsDatabaseCommonAdapter or calls the wrapped adaptee directly. The document calls (destroy, get,
 * insert, list, replicate, view) each take an optional params object and a callback at the end,
 * which getParamsAndAsFunction sorts out before they reach the adaptee. Listener, request and
 * attachment calls skip that step and hand Rhino Function values straight to the adapter.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.common.context.AsDatabaseCommonAdapter
import com.prirero.android.appscripts.core.context.AsDatabase
import com.prirero.android.appscripts.core.jscallback.AsFunction
import com.prirero.android.appscripts.rhino.AsScriptableObject
import java.nio.charset.CharacterCodingException
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.annotations.JSFunction
import org.mozilla.javascript.annotations.JSGetter

class RhinoAsDatabase : AsScriptableObject<AsDatabase>(), AsDatabaseCommonAdapter<Function> {

    /**
     * Lets scripts leave out the params object. A Map in the first slot is the params, and the
     * second slot supplies the callback; a Function in the first slot is the callback, and the
     * second slot is ignored. For example, get("a", fn) gives (null, fn), get("a", {rev: "1"}, fn)
     * gives (map, fn), and get("a") or a string in that slot gives (null, AsFunction.Empty).
     */
    private fun getParamsAndAsFunction(paramsOrCallBack: Any?, possibleCallBack: Any?): Pair<Any?, AsFunction> {
        val params = if (paramsOrCallBack is Map<*, *>) {
            paramsOrCallBack
        } else {
            null
        }

        val callbackFunction = if (paramsOrCallBack is Map<*, *>) {
            // A second argument that is not a Function becomes null here, and toAsFunction decides
            // what that null turns into.
            val callback = possibleCallBack as? Function

            toAsFunction(callback)
        } else if (paramsOrCallBack is Function) {
            toAsFunction(paramsOrCallBack)
        } else {
            AsFunction.Empty
        }
        return Pair(params, callbackFunction)
    }

    @JSFunction
    fun destroy(docId: String?, paramsOrCallBack: Any?, possibleCallBack: Any?) {
        val (params, callback) = getParamsAndAsFunction(paramsOrCallBack, possibleCallBack)
        // The cast to a generic Map is unchecked, so key and value types are not verified at this
        // point; a JS object fits because Rhino's NativeObject implements Map.
        adaptee.destroy(docId, params as Map<String, String>?, callback)
    }

    @JSFunction
    fun get(docId: String?, paramsOrCallBack: Any?, possibleCallBack: Any?) {
        val (params, callback) = getParamsAndAsFunction(paramsOrCallBack, possibleCallBack)
        adaptee.get(docId, params as Map<String, String>?, callback)
    }

    @get:JSGetter
    override val name: String?
        get() = super<AsDatabaseCommonAdapter>.name

    @get:JSGetter
    @get:Throws(CharacterCodingException::class)
    override val url: String?
        get() = super<AsDatabaseCommonAdapter>.url

    @JSFunction
    fun insert(doc: NativeObject?, paramsOrCallBack: Any?, possibleCallBack: Any?) {
        val (params, callback) = getParamsAndAsFunction(paramsOrCallBack, possibleCallBack)
        // doc is cast the same unchecked way, so a null doc reaches the adaptee as null.
        adaptee.insert(doc as Map<String, Any>?, params as Map<String, String>?, callback)
    }

    @JSFunction
    fun list(designDocName: String?, viewName: String?, listFuncName: String?, paramsOrCallBack: Any?, possibleCallBack: Any?) {
        val (params, callback) = getParamsAndAsFunction(paramsOrCallBack, possibleCallBack)
        // list, view and replicate pass params typed with Any values, while get and destroy use
        // String values.
        adaptee.list(designDocName, viewName, listFuncName, params as Map<String, Any>?, callback)
    }

    @Deprecated(message = "Performance issues prone api are deprecated and will be removed")
    @JSFunction
    override fun removeAllEventListeners() {
        super<AsDatabaseCommonAdapter>.removeAllEventListeners()
    }

    @JSFunction
    override fun removeDocListener(key: String?) {
        super<AsDatabaseCommonAdapter>.removeDocListener(key)
    }

    @Deprecated(message = "Performance issues prone api are deprecated and will be removed")
    @JSFunction
    override fun removeEventListener(key: String?) {
        super<AsDatabaseCommonAdapter>.removeEventListener(key)
    }

    @JSFunction
    override fun removeFpTypeListener(key: String?) {
        super<AsDatabaseCommonAdapter>.removeFpTypeListener(key)
    }

    @JSFunction
    fun replicate(paramsOrCallBack: Any?, possibleCallBack: Any?) {
        val (params, callback) = getParamsAndAsFunction(paramsOrCallBack, possibleCallBack)
        adaptee.replicate(params as Map<String, Any>?, callback)
    }

    @JSFunction
    fun view(designDocName: String?, viewName: String?, paramsOrCallBack: Any?, possibleCallBack: Any?) {
        val (params, callback) = getParamsAndAsFunction(paramsOrCallBack, possibleCallBack)
        adaptee.view(designDocName, viewName, params as Map<String, Any>?, callback)
    }

    /**
     * Returns the adapter's result to the script unchanged.
     */
    @JSFunction
    override fun addDocListener(key: String?, function: Function?): String? {
        return super<AsDatabaseCommonAdapter>.addDocListener(key, function)
    }

    @Deprecated(message = "Performance issues prone api are deprecated and will be removed")
    @JSFunction
    override fun addEventListener(key: String?, function: Function?): String? {
        return super<AsDatabaseCommonAdapter>.addEventListener(key, function)
    }

    @JSFunction
    override fun addFpTypeListener(key: String?, function: Function?): String? {
        return super<AsDatabaseCommonAdapter>.addFpTypeListener(key, function)
    }

    /**
     * Not exposed to scripts; it builds the wrapped AsDatabase through the adapter's default.
     */
    override fun createAdaptee(): AsDatabase {
        return super<AsDatabaseCommonAdapter>.createAdaptee()
    }

    @JSFunction
    override fun request(value: Any?, callback: Function?) {
        super<AsDatabaseCommonAdapter>.request(value, callback)
    }

    override fun saveAttachment(docData: Map<*, *>?, attachmentData: Map<*, *>?, callBackFunction: Function?) {
        super<AsDatabaseCommonAdapter>.saveAttachment(docData, attachmentData, callBackFunction)
    }

    @JSFunction
    fun saveAttachment(docData: NativeObject?, attachmentData: NativeObject?, callBackFunction: Function?) {
        // NativeObject is a Map, so this call resolves to the Map-typed adapter method.
        super<AsDatabaseCommonAdapter>.saveAttachment(docData, attachmentData, callBackFunction)
    }

    /**
     * Left empty, so no extra setup runs for this class.
     */
    override fun jsConstructor() {}
}
