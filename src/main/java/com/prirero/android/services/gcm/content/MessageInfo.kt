/*
 * Title and body of a message, read by Jackson from the "title" and "body" keys and storable
 * through Java serialization.
 */
package com.prirero.android.services.gcm.content

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class MessageInfo (
    @JsonProperty("title") val title: String?,
    @JsonProperty("body") var body: String?
) : Serializable {
    companion object {
        private const val serialVersionUID = -3942307456795557883L
    }
}
