/*
 * Root of a license report read through Jackson, pairing per-component license entries with full
 * license texts, both lists empty by default.
 */
package com.prirero.android.attributions.data

import com.fasterxml.jackson.annotation.JsonProperty

data class BlackDuckLicenses(
    @JsonProperty("componentLicenses") val componentLicenses: List<ComponentLicense> = emptyList(),
    @JsonProperty("licenseTexts") val licenseTexts: List<LicenseText> = emptyList()
)
