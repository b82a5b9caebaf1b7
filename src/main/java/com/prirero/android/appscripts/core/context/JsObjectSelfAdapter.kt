package com.prirero.android.appscripts.core.context

import androidx.annotation.VisibleForTesting
import com.prirero.android.appscripts.core.JsObjectAdapter

/**
 * Each "JsObject" instance exposes itself to JS land as its own adaptee.
 */
interface JsObjectSelfAdapter : JsObject, JsObjectAdapter<JsObjectSelfAdapter> {
    /**
     * The adaptee is always this object; assignments are ignored.
     */
    override var adaptee: JsObjectSelfAdapter
        get() = this
        @VisibleForTesting
        set(ignored) {}
}
