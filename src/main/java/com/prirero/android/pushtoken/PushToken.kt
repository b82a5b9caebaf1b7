/*
 * Push token id; the @JvmOverloads default also generates a no-argument constructor for Jackson.
 */
package com.prirero.android.pushtoken

import com.fasterxml.jackson.annotation.JsonProperty

data class PushToken @JvmOverloads constructor(@JsonProperty("pushTokenId")
                                          val pushTokenId: String = "")
