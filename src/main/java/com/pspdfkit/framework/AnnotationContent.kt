package com.pspdfkit.framework

/**
 * Defines optional content for an annotation. A generic way to attach content to an annotation.
 */
abstract class AnnotationContent {

    /** Can be used by clients to determine if the content needs to be applied to an annotation. */
    @JvmField var needsApply: Boolean = false

    /** Can be used by clients to determine if the content is backed by any data. */
    @JvmField var hasContent: Boolean = false

    /**
     * Commits the content to the underlying native annotation.
     *
     * @return Whether the commit was successful.
     */
    abstract fun commit(): Boolean
}
