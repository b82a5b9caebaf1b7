/*
 * Exposes translation lookups and the current language and locale to Rhino scripts. Each member
 * forwards to AsInternationalizationCommonAdapter.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.common.context.AsInternationalizationCommonAdapter
import com.prirero.android.appscripts.core.context.AsInternationalization
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.Function
import org.mozilla.javascript.annotations.JSFunction
import org.mozilla.javascript.annotations.JSGetter

class RhinoAsInternationalization : AsScriptableObject<AsInternationalization>(), AsInternationalizationCommonAdapter<Function> {

    /**
     * All three arguments and the result are untyped, so the script values reach the adapter
     * without any conversion in this class.
     */
    @JSFunction
    override fun tr(EILabel: Any?, fallback: Any?, replacementData: Any?): Any? = super.tr(EILabel, fallback, replacementData)

    @JSFunction
    override fun trdata(contextName: Any?, field: Any?, fallback: Any?): Any? = super.trdata(contextName, field, fallback)

    /**
     * Rhino derives the property name language by dropping the get prefix, so scripts read it
     * without calling it.
     */
    @JSGetter
    override fun getLanguage(): String? = super.getLanguage()

    @JSGetter
    override fun getLocale(): String? = super.getLocale()

    override fun createAdaptee(): AsInternationalization = super.createAdaptee()

    override fun jsConstructor() {}
}
