/*
 * Runs activation through the public app as a chain of three LiveData stages: it loads activation
 * info, fetches an activation code from the public app, then activates with that code. Each stage
 * is joined with Transformations.switchMap, so a later stage starts only after the earlier one
 * emits Success. Loading emissions only log. Error, a disallowed activation or an empty code set
 * FAILED. Every branch returns the same _publicAppActivationState, so observers see a single
 * stream whichever stage is active.
 */
package com.prirero.android.activation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.prirero.android.helpers.NetworkHelper
import com.prirero.android.models.ActivationInfo
import com.prirero.android.models.resource.DataResource
import com.prirero.android.models.resource.DataResource.Error
import com.prirero.android.models.resource.DataResource.Loading
import com.prirero.android.models.resource.DataResource.Success
import com.prirero.android.modules.DataModelsHolder
import timber.log.Timber

class ActivationViewModel : ViewModel() {

    /**
     * Single backing state shared by every branch of the chain; the lazy delegate creates it once,
     * so all stages write to the same instance.
     */
    internal val _publicAppActivationState: MutableLiveData<ActivationState> by lazy {
        MutableLiveData<ActivationState>()
    }

    /**
     * Lazy, so the whole chain is built on the first read only; later reads return the same
     * LiveData and do not restart activation.
     */
    val publicAppActivationState: LiveData<ActivationState> by lazy {
        activateWithPublicApp()
    }

    /**
     * The final stage maps an activation result of false to ACTIVATE and true to
     * ALREADY_ACTIVATED; FAILED covers every other outcome.
     */
    enum class ActivationState {
        ACTIVATE,
        ALREADY_ACTIVATED,
        FAILED
    }

    internal val _activationCode: MutableLiveData<String> by lazy {
        MutableLiveData<String>()
    }

    /**
     * Read-only view of the code; it is set only when the final activation stage succeeds.
     */
    val activationCode: LiveData<String> = _activationCode

    private val activationDataModel: ActivationDataModel by lazy { DataModelsHolder.activationDataModel }

    internal fun activatePublicAppViaCode(activationCode: String): LiveData<out DataResource<Boolean>> {
        return activationDataModel.activatePublicAppViaCode(activationCode)
    }

    internal fun activateViaPublicApp(): LiveData<out DataResource<String>> {
        return activationDataModel.activateViaPublicApp()
    }

    private fun activateWithPublicApp(): LiveData<ActivationState> {
        // The outer switchMap re-runs this block each time the info source emits and drops the
        // previously returned inner source.
        return Transformations.switchMap(loadActivationInfo()) { data ->
            when (data) {
                is Loading -> _publicAppActivationState.also {
                    Timber.i("loading activation info...")
                }
                is Error -> _publicAppActivationState.also {
                    it.value = ActivationState.FAILED
                    Timber.e(data.exception)
                }
                is Success -> {
                    // Reads the data model's flag synchronously, so it must already hold a value
                    // when the info load succeeds, or the !! throws.
                    if (canActivateWithPublicApp().value!!) {
                        Transformations.switchMap(activateViaPublicApp()) { resource ->
                            when (resource) {
                                is Loading -> _publicAppActivationState.also {
                                    Timber.i("loading activation code...")
                                }
                                is Error -> _publicAppActivationState.also {
                                    it.value = ActivationState.FAILED
                                    Timber.e(resource.exception)
                                }
                                is Success -> {
                                    // An empty code counts as a failure and no activation request
                                    // is made.
                                    if (resource.data.isNotEmpty()) {
                                        Transformations.switchMap(activatePublicAppViaCode(resource.data)) { result ->
                                            when (result) {
                                                is Loading -> _publicAppActivationState.also {
                                                    Timber.i("loading activation...")
                                                }
                                                is Error -> _publicAppActivationState.also {
                                                    it.value = ActivationState.FAILED
                                                    Timber.e(result.exception)
                                                }
                                                is Success -> {
                                                    // Stored before the state is chosen, so the code is
                                                    // available to observers in both the ACTIVATE and
                                                    // ALREADY_ACTIVATED cases.
                                                    _activationCode.value = resource.data

                                                    if (!result.data) _publicAppActivationState.also {
                                                        it.value = ActivationState.ACTIVATE
                                                    } else _publicAppActivationState.also {
                                                        it.value = ActivationState.ALREADY_ACTIVATED
                                                    }
                                                }
                                            }
                                        }
                                    } else _publicAppActivationState.also {
                                        it.value = ActivationState.FAILED
                                    }
                                }
                            }
                        }
                    } else _publicAppActivationState.also {
                        it.value = ActivationState.FAILED
                    }
                }
            }
        }
    }

    /**
     * Returns the data model's LiveData itself rather than a copy of its value.
     */
    internal fun canActivateWithPublicApp() = activationDataModel.canActivateWithPublicApp

    /**
     * Connectivity is checked once, when the chain is built; a later change in network state does
     * not switch the source.
     */
    private fun loadActivationInfo(): LiveData<out DataResource<ActivationInfo>> =
        if (NetworkHelper.isOnline()) activationDataModel.loadActivationInfoOnline()
        else activationDataModel.loadActivationInfoOffline()

}
