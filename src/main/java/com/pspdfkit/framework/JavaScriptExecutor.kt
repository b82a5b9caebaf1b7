package com.pspdfkit.framework

import com.pspdfkit.annotations.LinkAnnotation
import com.pspdfkit.annotations.actions.AnnotationTriggerEvent
import com.pspdfkit.forms.FormElement

/**
 * Each method returns false when the script could not be run.
 */
internal interface JavaScriptExecutor {
    /** Executes a javascript script found in a link annotation. */
    fun executeLinkScript(annotation: LinkAnnotation): Boolean

    /** Executes a javascript script found in a form element. */
    fun executeFormScript(
        formElement: FormElement,
        event: AnnotationTriggerEvent
    ): Boolean

    /** Executes an arbitrary JS script. */
    fun executeScript(script: String): Boolean
}
