package com.prirero.android.appscripts.core.jscallback

/**
 * interface that represents a function instance, passed from javascript to be executed in java
 *
 * is used for described scenarios, where AsFunction isn't able to be cleared, e.g. while AsFunction is used as callback function in some java
 * subsystem and needs be hold alive by this system
 *
 */
interface AsFunctionListener : AsFunction
