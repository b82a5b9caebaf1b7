/*
 * Holds a nullable string value alongside a nullable error message.
 */
package com.pspdfkit.framework

/**
 * The constructor accepts any combination, including both values null or both set.
 */
internal class StringResult(@JvmField val value: String?, @JvmField internal val error: String?)
