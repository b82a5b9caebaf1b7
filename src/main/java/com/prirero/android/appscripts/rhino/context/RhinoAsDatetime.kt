/*
 * Exposes date and time helpers to Rhino scripts. convert and format are @JSFunction methods and
 * timezone is a @JSGetter property, and every one passes its arguments unchanged to the default in
 * AsDatetimeCommonAdapter, which does the work.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.common.context.AsDatetimeCommonAdapter
import com.prirero.android.appscripts.core.context.AsDatetime
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.Function
import org.mozilla.javascript.annotations.JSFunction
import org.mozilla.javascript.annotations.JSGetter

class RhinoAsDatetime : AsScriptableObject<AsDatetime>(), AsDatetimeCommonAdapter<Function> {

    @JSFunction
    override fun convert(value: Any?, fromFormat: Any?, toFormat: Any?): Long? {
        return super<AsDatetimeCommonAdapter>.convert(value, fromFormat, toFormat)
    }

    @JSFunction
    override fun format(value: Any?, pattern: Any?, locale: Any?, timezone: Any?): String? {
        return super<AsDatetimeCommonAdapter>.format(value, pattern, locale, timezone)
    }

    @get:JSGetter
    override val timezone: String?
        get() = super<AsDatetimeCommonAdapter>.timezone

    override fun createAdaptee(): AsDatetime {
        return super<AsDatetimeCommonAdapter>.createAdaptee()
    }

    override fun jsConstructor() {}
}
