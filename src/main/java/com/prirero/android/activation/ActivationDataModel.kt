/*
 * Exposes activation checks to the UI as LiveData of DataResource, with any failure turned into
 * DataResource.Error instead of being thrown. The two load methods fill the shared activationInfo
 * field. canActivateWithPublicApp and activateViaPublicApp read that field, so a load must finish
 * first or the lateinit access throws. Activation-code checks run as RxJava Singles over MeDoc and
 * are turned into LiveData.
 */
package com.prirero.android.activation

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import androidx.lifecycle.MutableLiveData

import com.prirero.android.helpers.ActivationHelper
import com.prirero.android.models.ActivationInfo
import com.prirero.android.models.MeDoc
import com.prirero.android.models.resource.DataResource
import com.prirero.android.publicapp.PublicAppManager

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ActivationDataModel
/**
 * Default constructor.
 *
 * @param publicAppManager PublicAppManager
 */
(private val publicAppManager: PublicAppManager) {

    // Set only by the two load methods. Reading it before either coroutine completes throws
    // UninitializedPropertyAccessException.
    private lateinit var activationInfo: ActivationInfo

    // lazy computes this once, on the first access to value, and caches it. A later reload of
    // activationInfo does not update the result.
    val canActivateWithPublicApp = lazy {
        (!activationInfo.universalAppMode
                && activationInfo.publicApp
                && activationInfo.publicAppUrl != null)
    }

    /**
     * Check that an event with specified activation code exists.
     *
     * @param activationCode Activation code string.
     * @return Single emitting Boolean indicating if event exists.
     */
    private fun checkEvent(activationCode: String): Single<Boolean> =
        MeDoc.get()
            .flatMapObservable { Observable.fromIterable(it.events.values) }
            .map { it.actcode }
            .any { it == activationCode }

    // Passes the MeDoc on only when publicAppCode is null or empty. Otherwise the Maybe completes
    // empty, and toSingle fails with NoSuchElementException.
    private fun checkPublicAppCode(): Single<MeDoc> =
        MeDoc.get()
            .filter { it.publicAppCode.isNullOrEmpty() }
            .toSingle()

    /**
     * Loads a public activation code for the given public app URL.
     *
     */
    private fun getPublicActivationCode(publicAppUrl: String): Single<String> {
        // The request runs on the computation scheduler, and its result is delivered on the main
        // thread.
        return publicAppManager.getPublicActivationCode(publicAppUrl)
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())

    }

    // The code is uppercased with Locale.ENGLISH before matching, so "abc1" is compared as "ABC1".
    // If no event matches, the result is Success(false), not an Error.
    fun activatePublicAppViaCode(activationCode: String): LiveData<out DataResource<Boolean>> {
        return LiveDataReactiveStreams.fromPublisher(
            checkEvent(activationCode.toUpperCase(Locale.ENGLISH))
                .toFlowable()
                .map<DataResource<Boolean>> { DataResource.Success(data = it) }
                .onErrorReturn { e ->
                    DataResource.Error(
                        Exception(e)
                    )
                })
    }

    // If MeDoc already holds a public app code, the check fails, the URL fetch is skipped, and an
    // Error is emitted.
    fun activateViaPublicApp(): LiveData<out DataResource<String>> {
        return LiveDataReactiveStreams.fromPublisher(
            checkPublicAppCode()
                .flatMap { getPublicActivationCode(activationInfo.publicAppUrl) }
                .toFlowable()
                .map<DataResource<String>> { DataResource.Success(data = it) }
                .onErrorReturn { e -> DataResource.Error(Exception(e)) })
    }

    /**
     * Load the activation info.
     *
     * @return LiveData of DataResource
     */
    fun loadActivationInfoOffline(): LiveData<out DataResource<ActivationInfo>> {

        val data = MutableLiveData<DataResource<ActivationInfo>>()

        CoroutineScope(Dispatchers.Main).launch {
            // The fetch runs on the IO dispatcher, while the field assignment and the LiveData
            // update both happen back on Main.
            activationInfo = withContext(Dispatchers.IO) {

                ActivationHelper.getLoginConfigurationFallbackWithCachedi18n()
            }
            data.value = DataResource.Success(activationInfo)
        }

        return data
    }

    fun loadActivationInfoOnline(): LiveData<out DataResource<ActivationInfo>> {

        val data = MutableLiveData<DataResource<ActivationInfo>>()

        CoroutineScope(Dispatchers.Main).launch {
            // Same flow as the offline load, but it uses the online activation source.
            activationInfo = withContext(Dispatchers.IO) {

                ActivationHelper.loadActivationInfoWithCachedi18n()
            }
            data.value = DataResource.Success(activationInfo)
        }

        return data
    }
}
