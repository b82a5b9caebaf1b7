/*
 * Hands out activation data models; each read of the getter builds a new one.
 */
package com.prirero.android.modules

import com.prirero.android.activation.ActivationDataModel
import com.prirero.android.publicapp.PublicAppManager

object DataModelsHolder {

    val activationDataModel: ActivationDataModel
        get() = ActivationDataModel(PublicAppManager.getInstance())
}
