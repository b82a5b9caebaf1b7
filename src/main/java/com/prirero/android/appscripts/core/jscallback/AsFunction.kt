package com.prirero.android.appscripts.core.jscallback

/**
 * Interface that represents a function instance, passed from javascript to be executed in java.
 *
 */
fun interface AsFunction {

    fun call(vararg params: Any?): Any?

    object Empty : AsFunctionListener {
        // Always returns null and ignores all params.
        override fun call(vararg params: Any?): Any? {
            return null
        }
    }
}
