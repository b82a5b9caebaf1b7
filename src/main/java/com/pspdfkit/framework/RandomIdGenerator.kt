package com.pspdfkit.framework

import java.util.UUID

/**
 * Generates random UUID strings as unique ids.
 */
internal class RandomIdGenerator : IdGenerator {
    /**
     * A random UUID makes a collision between ids unlikely, though it never checks for one.
     */
    override fun generateId(): String {
        return UUID.randomUUID().toString()
    }
}
