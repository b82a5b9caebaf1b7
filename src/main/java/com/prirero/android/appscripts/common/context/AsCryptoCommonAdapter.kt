/*
 * Wraps an AsCrypto object for scripts. Both decrypt and encrypt forward the cryptoData map
 * unchanged and convert the callback with toAsFunction. Results therefore come back through that
 * callback, not as a return value.
 */
package com.prirero.android.appscripts.common.context

import com.prirero.android.appscripts.core.context.AsCrypto

interface AsCryptoCommonAdapter<F : Any?> : JsObjectCommonAdapter<AsCrypto, F> {

    override fun createAdaptee() = AsCrypto()

    fun decrypt(cryptoData: Map<*, *>?, callBackFunction: F?) {
        adaptee.decrypt(cryptoData, toAsFunction(callBackFunction))
    }

    fun encrypt(cryptoData: Map<*, *>?, callBackFunction: F?) {
        adaptee.encrypt(cryptoData, toAsFunction(callBackFunction))
    }

}
