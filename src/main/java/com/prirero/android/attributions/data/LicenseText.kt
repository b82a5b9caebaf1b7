/*
 * Full text of one named license plus the components it covers, all fields empty by default.
 */
package com.prirero.android.attributions.data

import com.fasterxml.jackson.annotation.JsonProperty

data class LicenseText(
    @JsonProperty("name") val name: String = "",
    @JsonProperty("text") val text: String = "",
    @JsonProperty("components") val components: List<Component> = emptyList()
) {
}
