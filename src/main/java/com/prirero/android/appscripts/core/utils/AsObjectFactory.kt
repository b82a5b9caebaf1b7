package com.prirero.android.appscripts.core.utils

/**
 * Creates engine-side objects of type [T] from their Java classes.
 */
interface AsObjectFactory<T> {

    /**
     * @return a new instance of [asClass], made the way the engine makes its script objects
     */
    fun <S : T> newObject(asClass: Class<S>): S
}
