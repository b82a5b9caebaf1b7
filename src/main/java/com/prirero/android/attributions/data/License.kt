/*
 * One license attached to a component, identified only by name, empty by default.
 */
package com.prirero.android.attributions.data

import com.fasterxml.jackson.annotation.JsonProperty

data class License(
    @JsonProperty("name") val name: String = ""
) {
}
