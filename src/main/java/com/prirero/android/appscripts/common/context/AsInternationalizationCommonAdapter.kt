/*
 * Gives scripts translation helpers by delegating to an AsInternationalization adaptee built by
 * createAdaptee. The getters read its event-or-default language and its locale, and tr and trdata
 * pass their arguments straight through and return the adaptee's result unchanged.
 */
package com.prirero.android.appscripts.common.context

import com.prirero.android.appscripts.core.context.AsInternationalization
import org.mozilla.javascript.annotations.JSFunction
import org.mozilla.javascript.annotations.JSGetter

interface AsInternationalizationCommonAdapter<F> : JsObjectCommonAdapter<AsInternationalization, F> {

    override fun createAdaptee(): AsInternationalization = AsInternationalization()

    /**
     * The current event/default language
     */
    @JSGetter
    fun getLanguage(): String? = adaptee.eventOrDefaultLanguage

    /**
     * The current locale
     */
    @JSGetter
    fun getLocale(): String? = adaptee.locale

    /**
     * Translate a string
     */
    @JSFunction
    fun tr(context: Any?, tokens: Any?, specifiedLanguage: Any?): Any? {
        // All three arguments stay typed as Any? and are not converted or checked here, so
        // whatever a script passes reaches the adaptee as-is.
        return adaptee.tr(context, tokens, specifiedLanguage)
    }

    /**
     * Translate a data item that has already localized fields
     */
    @JSFunction
    fun trdata(dataContext: Any?, allLocaleData: Any?, locale: Any?): Any? {
        return adaptee.trdata(dataContext, allLocaleData, locale)
    }

}
