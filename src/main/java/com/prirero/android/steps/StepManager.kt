/*
 * Contract for a step-data source that takes an Activity in init and answers step-count and
 * distance queries over a start-to-end timestamp range, reporting each value or error through a
 * callback instead of a return value.
 */
package com.prirero.android.steps

import android.app.Activity
import android.content.Context

interface StepManager {

    fun init(activity: Activity)

    fun getNumberOfSteps(context: Context, startTimestamp: Long,
                       endTimestamp: Long, callback: StepsManagerCallback)

    fun getDistanceInMeters(context: Context, startTimestamp: Long, endTimestamp: Long, callback: StepsManagerCallback)

    fun subscribeActivityToStepData(activity: Activity)

    interface StepsManagerCallback {
        // The result is typed Any, so callers must cast it themselves.
        fun onValueReady(result: Any)
        fun onValueError(errorMessage: String?)
    }
}
