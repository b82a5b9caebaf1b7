package com.prirero.android.appscripts.core

import androidx.annotation.VisibleForTesting
import com.prirero.android.appscripts.core.context.JsObject

/**
 * Script-facing wrapper around a [JsObject] adaptee.
 * */
interface JsObjectAdapter<T : JsObject> {

    /**
     * Reassigned by newJsAdapter right after creation; every adapter call is forwarded to whatever
     * object this holds at the time.
     */
    @set:VisibleForTesting
    var adaptee: T

}
