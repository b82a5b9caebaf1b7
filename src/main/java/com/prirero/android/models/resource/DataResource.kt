/*
 * Tags a load result as in progress, succeeded with data, or failed with an exception.
 */
package com.prirero.android.models.resource

sealed class DataResource<out R> {
    object Loading : DataResource<Nothing>()
    data class Success<out T>(val data: T) : DataResource<T>()
    data class Error(val exception: Exception) : DataResource<Nothing>()

    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
            // Loading is a singleton object, so it matches by equality without is.
            Loading -> "Loading"
        }
    }
}
