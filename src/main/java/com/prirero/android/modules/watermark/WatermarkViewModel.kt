/*
 * Decides whether a watermark is shown for an event, reading the event on every access.
 */
package com.prirero.android.modules.watermark

import com.prirero.android.models.PrireRoEvent
import kotlin.text.endsWith

class WatermarkViewModel(private val prireRoEvent: PrireRoEvent?) {

    private val prireroEmailSuffix = "@staff.example"

    enum class WatermarkState {
        VISIBLE,
        GONE
    }

    val state: WatermarkState
        get() {
            return when {
                prireRoEvent != null -> if (prireRoEvent.isTestEvent && !prireRoEvent.activatedPerson.vaultEmail.endsWith(prireroEmailSuffix)) WatermarkState.VISIBLE else WatermarkState.GONE
                else -> WatermarkState.GONE
            }
        }
}
