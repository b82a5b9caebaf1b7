package com.prirero.android.utils.analytics.events

import com.prirero.android.models.ActivationInfo
import com.prirero.android.utils.analytics.properties.LoginProperty

/*
  Defines information posted to Analytic provider when user activates an event with the PIN code
  received by email, successfully or not.
 */

class PinActivationEvent(
    activationType: ActivationInfo.Type,
    brand: String?,
    state: LoginProperty.State,
    errorCode: Int? = null
) : Event(PIN_ACTIVATION_EVENT), AnalyticEvent {

    /**
     * This runs after Event's constructor, so the property is in place before the object is used.
     * A null errorCode is passed through unchanged.
     */
    init {
        val loginProperty = LoginProperty()
        loginProperty.type = activationType
        loginProperty.brand = brand
        loginProperty.state = state
        loginProperty.errorCode = errorCode
        setProperty(loginProperty)
    }

    override fun getProperty(): LoginProperty = super.getProperty() as LoginProperty

    companion object {
        private const val PIN_ACTIVATION_EVENT = "pin_activation_evt"
    }
}
