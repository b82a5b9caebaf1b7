package com.prirero.android.appscripts.core.jscallback

/**
 * Interface that represents a function instance, passed from javascript to be executed in java.
 *
 * The difference of this class from AsFunction is, then it can free resources that is called on it
 *
 */
interface AsFunctionWithResources : AsFunction {

    //called to fire all necessary resources clearing, like freeing poll instance and so on
    fun freeResources()

}
