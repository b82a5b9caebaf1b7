package com.prirero.android.appscripts.common.context

import com.prirero.android.appscripts.core.context.AsDatabase
import java.nio.charset.CharacterCodingException
import org.mozilla.javascript.annotations.JSFunction
import org.mozilla.javascript.annotations.JSGetter

/**
 * Adapter for database.
 */
interface AsDatabaseCommonAdapter<in F> :
    JsObjectCommonAdapter<AsDatabase, F> {
    /**
     * Each adapter builds its own AsDatabase here, so state such as registered listeners belongs
     * to that adaptee and is not shared with other adapters.
     */
    override fun createAdaptee(): AsDatabase {
        return AsDatabase()
    }


    /**
     *  url
     * @return String url
     */
    val url: String?
        @Throws(CharacterCodingException::class)
        @JSGetter get() = adaptee.url


    /**
     *  Get name of the database
     * @return String name of db
     */
    val name: String?
        @JSGetter get() = adaptee.name

    /**
     * request
     * @param requestParams request parameters
     * @param callBackFunction function call back function
     */
    @JSFunction
    fun request(requestParams: Any?, callBackFunction: F?) {
        // A null callback is passed straight to toAsFunction, so whether request runs without a
        // callback depends on that conversion, not on this method.
        adaptee.request(requestParams, toAsFunction(callBackFunction))
    }

    /************ listeners and events ****************************************************************************************/

    /**
     * addFpTypeListener
     * add event listener for fpType document collection
     * @param fpTypeToListen String
     * @param jsListenerFunction function call back function
     * @return String listener Id
     */
    @JSFunction
    fun addFpTypeListener(fpTypeToListen: String?, jsListenerFunction: F?): String? {
        // The listener form of the conversion is used here, unlike request, so the adaptee
        // receives a listener wrapper and returns the id needed to remove it later.
        return adaptee.addFpTypeListener(fpTypeToListen, toAsFunctionListener(jsListenerFunction))
    }

    /**
     * addDocListener
     * add change listener for document by Id
     * @param docIdToListen String
     * @param jsListenerFunction function to call for change
     * @return String listener Id
     */
    @JSFunction
    fun addDocListener(docIdToListen: String?, jsListenerFunction: F?): String? {
        // Keep the returned id: removeDocListener takes only that id, not the function.
        return adaptee.addDocListener(docIdToListen, toAsFunctionListener(jsListenerFunction))
    }

    /**
     * removeFpTypeListener
     * remove document type listener
     * @param fpTypeListenerId String
     */
    @JSFunction
    fun removeFpTypeListener(fpTypeListenerId: String?) {
        // Only ids returned by addFpTypeListener are meaningful here; the two listener kinds are
        // removed through separate methods.
        adaptee.removeFpTypeListener(fpTypeListenerId)
    }

    /**
     * removeDocListener
     * remove doc listener
     * @param docListenerId String the callBack id to remove
     */
    @JSFunction
    fun removeDocListener(docListenerId: String?) {
        adaptee.removeDocListener(docListenerId)
    }

    /**
     * Save attachment
     * @param docData document data
     * @param attachmentData attachment data
     * @param callBackFunction callback function
     */
    fun saveAttachment(
        docData: Map<*, *>?,
        attachmentData: Map<*, *>?,
        callBackFunction: F?
    ) {
        // This method has no JSFunction annotation, so unlike its neighbours it is not marked for
        // exposure as a script function by that annotation.
        adaptee.saveAttachment(docData as Map<String, Any>?, attachmentData as Map<String, Any>?, toAsFunction(callBackFunction))
    }

    /************* @Depreciated Api *************************************************************************************/

    @Deprecated("Performance issues prone api are deprecated and will be removed")
    @JSFunction
    fun addEventListener(event: String?, function: F?): String? {
        // Ids from this method go to removeEventListener, not to the fpType or doc removal
        // methods.
        return adaptee.addEventListener(event, toAsFunction(function))
    }

    @Deprecated("Performance issues prone api are deprecated and will be removed")
    @JSFunction
    fun removeEventListener(listenerId: String?) {
        adaptee.removeEventListener(listenerId)
    }

    /**
     * Removes every listener registered through addEventListener on this adaptee in one call.
     */
    @Deprecated("Performance issues prone api are deprecated and will be removed")
    @JSFunction
    fun removeAllEventListeners() {
        adaptee.removeAllEventListeners()
    }
}
