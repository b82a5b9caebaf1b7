/*
 * Lets Rhino scripts call encrypt and decrypt on AsCrypto through AsCryptoCommonAdapter, with
 * Rhino's Function as the callback type.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.common.context.AsCryptoCommonAdapter
import com.prirero.android.appscripts.core.context.AsCrypto
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.annotations.JSFunction

class RhinoAsCrypto : AsScriptableObject<AsCrypto>(), AsCryptoCommonAdapter<Function> {
    override fun createAdaptee(): AsCrypto = super<AsCryptoCommonAdapter>.createAdaptee()

    /**
     * Neither encrypt nor decrypt is an override. The shared adapter's methods take other
     * parameter types, and these NativeObject overloads carry JSFunction. Both return nothing, so
     * results reach the script through callBackFunction.
     */
    @JSFunction
    fun encrypt(cryptoData: NativeObject?, callBackFunction: Function?) {
        super<AsCryptoCommonAdapter>.encrypt(cryptoData, callBackFunction)
    }

    @JSFunction
    fun decrypt(cryptoData: NativeObject?, callBackFunction: Function?) {
        super<AsCryptoCommonAdapter>.decrypt(cryptoData, callBackFunction)
    }

    override fun jsConstructor() {}
}
