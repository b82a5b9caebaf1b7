/*
 * Holds the "score" number from a password check reply; it is zero when the key is absent.
 */
package com.prirero.android.activation.data

import com.fasterxml.jackson.annotation.JsonProperty

data class DsAccountLoginPasswordCheckResponse(
    @JsonProperty("score") val score: Int = 0
)
