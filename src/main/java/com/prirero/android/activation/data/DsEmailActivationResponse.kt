/*
 * Maps the "status" and "token" strings of a JSON reply, and each is empty by default.
 */
package com.prirero.android.activation.data

import com.fasterxml.jackson.annotation.JsonProperty

data class DsEmailActivationResponse(
    @JsonProperty("status") val status: String = "",
    @JsonProperty("token") val token: String = ""
)
