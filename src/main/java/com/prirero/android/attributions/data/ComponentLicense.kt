/*
 * Ties one component, which has no default and must be given, to its licenses.
 */
package com.prirero.android.attributions.data

import com.fasterxml.jackson.annotation.JsonProperty

data class ComponentLicense(
    @JsonProperty("component") val component: Component,
    @JsonProperty("licenses") val licenses: List<License> = emptyList()
)
