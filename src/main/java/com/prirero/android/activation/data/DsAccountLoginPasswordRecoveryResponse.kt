/*
 * Carries the "ok" flag from a password recovery reply, which is false when the key is absent.
 */
package com.prirero.android.activation.data

import com.fasterxml.jackson.annotation.JsonProperty

data class DsAccountLoginPasswordRecoveryResponse(
    @JsonProperty("ok") val ok: Boolean = false
)
