/*
 * Wraps the Google Fit APIs behind the StepManager interface as one stateless object. init asks
 * the user for Fitness permissions through Google Sign-In. subscribeActivityToStepData starts
 * recording of step and distance deltas, and the two read methods query history for a time range.
 * Every call looks up the last signed-in account itself, so a sign-in with granted permissions
 * must exist before the other calls do anything useful. Reads are built as one-minute aggregate
 * buckets, and results come back asynchronously through StepsManagerCallback after the parse
 * methods sum every data point not entered manually by the user.
 */
package com.prirero.android.steps

import android.app.Activity
import android.content.Context

import androidx.annotation.UiThread
import androidx.annotation.VisibleForTesting

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.request.DataReadRequest
import com.google.android.gms.fitness.result.DataReadResponse

import java.util.concurrent.TimeUnit

import timber.log.Timber

/**
 * App Fitness data Helper Class.
 *
 * Use StepManager.init(activity) to request permissions to access user's fitness records.
 *
 * Use StepManager.subscribeActivityToStepData(activity) to subscribe to step count and
 * distance recording.
 *
 * Use StepManager.getNumberOfSteps(context, startTimestamp, endTimestamp, object : StepsManagerCallback) to retrieve user's steps.
 *
 */

object StepManagerImpl : StepManager {

    /**
     * Compared against each data point's original source stream in isManuallyAddedData; points
     * from this stream are left out of both step and distance totals.
     */
    const val MANUALLY_ADDED_DATA_STREAM = "user_input"
    /**
     * Request code passed to GoogleSignIn.requestPermissions; the consent result comes back to the
     * activity under this code, so the receiving activity has to match on it.
     */
    const val REQUEST_OAUTH_FITNESS_CODE = 1003

    /**
     * Builds an fitness option object.
     */
    @VisibleForTesting
    fun buildFitnessOptions(): FitnessOptions {
        // Step count deltas use the builder's default access, while distance deltas are requested
        // read-only; the same options are used both to check and to request permissions, so
        // changing them changes what counts as already granted.
        return FitnessOptions.builder()
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                .build()
    }

    /**
     * Check if GoogleSignInPermissions has been granted
     *
     * @param activity  Main PrireroActivity
     * @param fitnessOptions the defined Fitness Option
     */
    @VisibleForTesting
    fun hasGoogleSignInPermissions(activity: Activity, fitnessOptions: FitnessOptions): Boolean {
        // Only the cached last-signed-in account is checked; no new sign-in is started here.
        val account = GoogleSignIn.getLastSignedInAccount(activity)
        return GoogleSignIn.hasPermissions(account,
                fitnessOptions)
    }

    /**
     * Request GoogleSignInPermissions if not already granted
     *
     * @param prireRoActivity  Main PrireroActivity
     * @param fitnessOptions the defined Fitness Option
     */
    @VisibleForTesting
    fun requestGoogleSignInPermissionsIfMissing(prireRoActivity: Activity, fitnessOptions: FitnessOptions) {
        // The consent flow is launched only when the cached account lacks a requested permission,
        // so calling init again after granting does not show the dialog again.
        if (!hasGoogleSignInPermissions(prireRoActivity, fitnessOptions)) {
            requestGoogleSignInPermissions(prireRoActivity, fitnessOptions)
        }
    }

    /**
     * Request GoogleSignInPermissions
     *
     * @param activity the main prirero Activity
     * @param fitnessOptions the defined Fitness Option
     */
    @VisibleForTesting
    fun requestGoogleSignInPermissions(activity: Activity, fitnessOptions: FitnessOptions) {
        // Launches the consent screen and returns immediately; the permissions are granted, or
        // not, later when the result reaches the activity.
        GoogleSignIn.requestPermissions(activity,
                REQUEST_OAUTH_FITNESS_CODE,
                GoogleSignIn.getLastSignedInAccount(activity),
                fitnessOptions)
    }

    /**
     * The options are built once and reused for both the check and the request, so the two always
     * ask about the same data types.
     */
    override fun init(activity: Activity) {
        val fitnessOptions = buildFitnessOptions()
        requestGoogleSignInPermissionsIfMissing(activity, fitnessOptions)
    }

    /**
     * Subscribes to step count and distance delta recording.
     */
    override fun subscribeActivityToStepData(activity: Activity) {
        // The subscriptions run independently, each logging its own outcome; with no signed-in
        // account the first call throws, so the second is never reached.
        subscribeToDataType(activity, DataType.TYPE_STEP_COUNT_DELTA)
        subscribeToDataType(activity, DataType.TYPE_DISTANCE_DELTA)
    }

    /**
     * Subscribe Activity to receive fitness data updates
     *
     * @param prireRoActivity the main PrireroActivity
     * @param dataType the DataType to subscribe to
     */
    @VisibleForTesting
    fun subscribeToDataType(prireRoActivity: Activity, dataType: DataType) {
        // apply runs the block with the account as this and yields the account, so the Elvis
        // branch throws NullPointerException only when no account is signed in; the subscription
        // outcome itself is only logged, never returned to the caller.
        GoogleSignIn.getLastSignedInAccount(prireRoActivity)?.apply {
            Fitness.getRecordingClient(prireRoActivity, this)
                    .subscribe(dataType)
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            onSubscribedToDataTypeSuccess(dataType)
                        } else {
                            onSubscribedToDataTypeFailed(dataType, task.exception)
                        }
                    }
        } ?: throw NullPointerException()
    }

    /**
     * The success and failure handlers only write to the log, through logInfo and logWarning.
     */
    @VisibleForTesting
    fun onSubscribedToDataTypeSuccess(dataType: DataType) {
        logInfo("StepManager - Successfully subscribed to data type: ${dataType.name}")
    }

    @VisibleForTesting
    fun logInfo(message: String) {
        Timber.i(message)
    }

    @VisibleForTesting
    fun logWarning(message: String) {
        Timber.w(message)
    }

    @VisibleForTesting
    fun onSubscribedToDataTypeFailed(dataType: DataType, exception: Exception?) {
        // The exception may be null, in which case the template prints null.
        logWarning("StepManager - There was a problem subscribing to data type ${dataType.name}: $exception")
    }

    override fun getNumberOfSteps(context: Context, startTimestamp: Long,
                                  endTimestamp: Long, callback: StepManager.StepsManagerCallback) {

        // A missing account is reported to the callback instead of thrown, unlike
        // subscribeToDataType.
        val account: GoogleSignInAccount? = GoogleSignIn.getLastSignedInAccount(context)

        if (account != null) {
            val readRequest = buildStepsDataReadRequest(startTimestamp, endTimestamp)

            // The read is asynchronous: the callback fires later from a success or failure
            // listener, and on failure it receives the exception message, which may itself be
            // null.
            Fitness.getHistoryClient(context, account).readData(readRequest)
                    .addOnSuccessListener { value -> parseStepDataResponse(value, callback) }
                    .addOnFailureListener { e -> callback.onValueError(e.message) }
        } else {
            callback.onValueError("GoogleSignInAccount is Null")
            Timber.w("StepManager - GoogleSignIn is Null, did u call StepManager.init()?")
        }
    }

    override fun getDistanceInMeters(context: Context, startTimestamp: Long, endTimestamp: Long,
                                     callback: StepManager.StepsManagerCallback) {
        val account: GoogleSignInAccount? = GoogleSignIn.getLastSignedInAccount(context)

        if (account != null) {
            val readRequest = buildDistanceDataReadRequest(startTimestamp, endTimestamp)

            Fitness.getHistoryClient(context, account).readData(readRequest)
                    .addOnSuccessListener { value -> parseDistanceDataResponse(value, callback) }
                    .addOnFailureListener { e -> callback.onValueError(e.message) }
        } else {
            callback.onValueError("GoogleSignInAccount is Null")
            Timber.w("StepManager - Last SignedIn Account is Null, did u call StepManager.init()?")
        }
    }

    /**
     * Aggregates the estimated-steps stream into one-minute buckets; start and end are read as
     * seconds, not milliseconds, so a window 3600 apart yields up to 60 buckets.
     */
    private fun buildStepsDataReadRequest(startTimestamp: Long, endTimestamp: Long)
            : DataReadRequest {
        return DataReadRequest.Builder()
                .aggregate(getStepDataSource(), DataType.AGGREGATE_STEP_COUNT_DELTA)
                .bucketByTime(1, TimeUnit.MINUTES)
                .setTimeRange(startTimestamp, endTimestamp, TimeUnit.SECONDS)
                .build()
    }

    /**
     * Unlike the step request, distance is aggregated from the data type rather than one named
     * source, so every distance source of the account contributes.
     */
    private fun buildDistanceDataReadRequest(startTimestamp: Long, endTimestamp: Long)
            : DataReadRequest {
        return DataReadRequest.Builder()
                .aggregate(DataType.TYPE_DISTANCE_DELTA, DataType.AGGREGATE_DISTANCE_DELTA)
                .bucketByTime(1, TimeUnit.MINUTES)
                .setTimeRange(startTimestamp, endTimestamp, TimeUnit.SECONDS)
                .build()
    }

    /**
     * Sums every field of every non-manual data point across all buckets when the response is
     * bucketed, otherwise across the top-level data sets; an empty response still reports 0. For
     * example, buckets holding 40 and 25 tracked steps plus a manual entry of 100 report 65.
     */
    @VisibleForTesting
    @UiThread
    fun parseStepDataResponse(dataReadResponse: DataReadResponse, callback: StepManager.StepsManagerCallback) {
        var steps = 0
        if (dataReadResponse.buckets.size > 0) {
            for (bucket in dataReadResponse.buckets) {
                val dataSets = bucket.dataSets
                for (dataSet in dataSets) {
                    steps = updateStepsWhenDataAreNotAddedManually(dataSet.dataPoints, steps)
                }
            }
        } else if (dataReadResponse.dataSets.size > 0) {
            for (dataSet in dataReadResponse.dataSets) {
                steps = updateStepsWhenDataAreNotAddedManually(dataSet.dataPoints, steps)
            }
        }
        callback.onValueReady(steps)
    }

    @VisibleForTesting
    @UiThread
    fun parseDistanceDataResponse(dataReadResponse: DataReadResponse, callback: StepManager.StepsManagerCallback) {
        // Same traversal as parseStepDataResponse, but accumulating a Float, so the callback
        // receives a Float rather than an Int.
        var distanceInMeters = 0f
        if (dataReadResponse.buckets.size > 0) {
            for (bucket in dataReadResponse.buckets) {
                val dataSets = bucket.dataSets
                for (dataSet in dataSets) {
                    distanceInMeters = updateDistanceWhenDataAreNotAddedManually(dataSet.dataPoints, distanceInMeters)
                }
            }
        } else if (dataReadResponse.dataSets.size > 0) {
            for (dataSet in dataReadResponse.dataSets) {
                distanceInMeters = updateDistanceWhenDataAreNotAddedManually(dataSet.dataPoints, distanceInMeters)
            }
        }
        callback.onValueReady(distanceInMeters)
    }

    /**
     * Names the derived estimated_steps stream published by Google Play services, the source that
     * the step read request aggregates.
     */
    @VisibleForTesting
    fun getStepDataSource(): DataSource {
        return DataSource.Builder()
                .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .setType(DataSource.TYPE_DERIVED)
                .setStreamName("estimated_steps")
                .setAppPackageName("com.google.android.gms")
                .build()
    }

    @VisibleForTesting
    fun isManuallyAddedData(dataPoint: DataPoint): Boolean {
        // Checks the original source rather than the point's current one, so aggregated data is
        // still traced back to manual entry.
        return dataPoint.getOriginalDataSource().streamName == MANUALLY_ADDED_DATA_STREAM
    }

    /**
     * Adds onto the running total passed in and returns the new total, which lets the parse
     * methods thread one counter through many data sets; every field of the point's data type is
     * added.
     */
    @VisibleForTesting
    fun updateStepsWhenDataAreNotAddedManually(dataPoints: MutableList<DataPoint>, steps: Int): Int {
        var totalSteps = steps
        for (dp in dataPoints) {
            if (!isManuallyAddedData(dp)) {
                for (field in dp.dataType.fields) {
                    val value = dp.getValue(field).asInt()
                    totalSteps += value
                }
            }
        }
        return totalSteps
    }

    /**
     * Float counterpart of the step accumulator: a running total of 10.5 plus a non-manual point
     * of 4.0 returns 14.5, while a manual point leaves it at 10.5.
     */
    @VisibleForTesting
    fun updateDistanceWhenDataAreNotAddedManually(dataPoints: MutableList<DataPoint>, distanceInMeters: Float): Float {
        var totalDistanceInMeters = distanceInMeters
        for (dp in dataPoints) {
            if (!isManuallyAddedData(dp)) {
                for (field in dp.dataType.fields) {
                    val value = dp.getValue(field).asFloat()
                    totalDistanceInMeters += value
                }
            }
        }
        return totalDistanceInMeters
    }


}
