// Stand-in for the PDF SDK's DocumentProviderScripts, which is not served: only the members the tree calls.
package com.pspdfkit.framework

import com.pspdfkit.annotations.LinkAnnotation
import com.pspdfkit.annotations.actions.AnnotationTriggerEvent
import com.pspdfkit.forms.FormElement
import com.pspdfkit.framework.jni.NativeDocumentProvider

/**
 * The scripts of one document provider, run in the engine. The core that would read the scripts
 * from the document is not there, so there are none: every run reports failure.
 */
internal class DocumentProviderScripts(
    private val provider: NativeDocumentProvider,
    private val engine: JavaScriptEngine,
    private val delegates: JavaScriptDelegates
) : JavaScriptExecutor {

    /** The document level scripts. */
    val scripts = DocumentScripts()

    override fun executeLinkScript(annotation: LinkAnnotation): Boolean = false

    override fun executeFormScript(formElement: FormElement, event: AnnotationTriggerEvent): Boolean = false

    override fun executeScript(script: String): Boolean =
        JavaScriptUtils.checkScriptResult { engine.virtualMachine.executeScript(script) }

    /** Scripts that run when the document opens. */
    inner class DocumentScripts {
        fun executeDocumentLevelJavascripts() {
        }
    }
}
