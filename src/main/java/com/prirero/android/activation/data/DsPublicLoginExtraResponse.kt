/*
 * Maps the "url" and "fp_ext_id" JSON keys to strings, and each is empty by default.
 */
package com.prirero.android.activation.data

import com.fasterxml.jackson.annotation.JsonProperty

data class DsPublicLoginExtraResponse(
    @JsonProperty("url") val url: String = "",
    @JsonProperty("fp_ext_id") val fpExtId: String = ""
)
