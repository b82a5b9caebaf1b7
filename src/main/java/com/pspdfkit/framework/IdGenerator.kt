package com.pspdfkit.framework

/**
 * Classes implementing this generate unique string ids.
 */
internal interface IdGenerator{
    /**
     * Generates a unique id.
     * @return  unique id
     */
    fun  generateId() : String
}
