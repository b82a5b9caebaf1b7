/*
 * Runs PDF JavaScript for one document. It builds a single JavaScriptEngine on first use and wraps
 * each native document provider in a DocumentProviderScripts executor. Scripts go to the executor
 * that owns the target annotation's page. Every execute method first calls ensureInitialized,
 * which does nothing when disabled or already built. The enabled and quiet-mode flags are sent to
 * the native document as one combined status.
 */
package com.pspdfkit.framework

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.LinkAnnotation
import com.pspdfkit.annotations.actions.ActionSender
import com.pspdfkit.annotations.actions.AnnotationTriggerEvent
import com.pspdfkit.forms.FormElement
import com.pspdfkit.framework.jni.NativeDocumentJavaScriptStatus

internal class DocumentJavaScriptManager(
    private val document: InternalDocument
) : JavaScriptManager {

    /**
     * A single holder is passed to every executor; add, remove and clear change its registry in
     * place rather than replacing it.
     */
    private val delegates = JavaScriptDelegates()
    private var engine: JavaScriptEngine? = null
    /**
     * Filled in the order of the native providers, so a provider index from the document is also
     * an index into this list.
     */
    private val documentProviders = mutableListOf<DocumentProviderScripts>()

    private var quietMode = false

    private var enabled = true

    private fun updateJavaScriptStatus() {
        // Enabled with quietMode gives ENABLED_QUIET_MODE, enabled alone gives ENABLED, and
        // anything else gives DISABLED.
        val status = when {
            enabled == true && quietMode == true ->
                NativeDocumentJavaScriptStatus.ENABLED_QUIET_MODE
            enabled == true -> NativeDocumentJavaScriptStatus.ENABLED
            else -> NativeDocumentJavaScriptStatus.DISABLED
        }
        document.nativeDocument.setJavascriptStatus(status)
    }

    @Synchronized
    override fun setEnabled(enabled: Boolean) {
        // Returns early only when the engine exists and the flag is unchanged; before the engine
        // exists, even a repeated value pushes the status and tries to initialize.
        if (engine != null && this.enabled == enabled) {
            return
        }

        this.enabled = enabled
        updateJavaScriptStatus()
        ensureInitialized()
    }

    @Synchronized
    override fun ensureInitialized(): Boolean {
        // Returns false when disabled and true when already built, without redoing work, so
        // executors are added only once per engine. Disabling later does not discard an existing
        // engine.
        if (!enabled || engine != null) return enabled

        updateJavaScriptStatus()
        engine = JavaScriptEngine()

        // Create all document provider JS executors.
        engine?.let { engine ->
            for (provider in document.nativeDocument.documentProviders) {
                documentProviders.add(DocumentProviderScripts(provider, engine, delegates))
            }
        }
        return enabled
    }

    override fun isEnabled(): Boolean {
        return enabled
    }

    override fun refresh() {
        if (!ensureInitialized()) return
        for (provider in documentProviders) {
            provider.scripts.executeDocumentLevelJavascripts()
        }
    }

    override fun addDelegate(delegate: ActionDelegate) {
        delegates.registry.add(delegate)
    }

    override fun clearDelegates() {
        delegates.registry.clear()
    }

    override fun removeDelegate(delegate: ActionDelegate) {
        delegates.registry.remove(delegate)
    }

    override fun executeActionScript(script: String, sender: ActionSender?): Boolean {
        if (!ensureInitialized()) return false

        val annotation = sender?.getAnnotation()
        val formElement = sender?.getFormElement()
        if (annotation != null) {
            return getHandlerForAnnotation(annotation)?.executeScript(script) ?: false
        } else if (formElement != null) {
            // A form element is routed through its annotation, so it reaches the same provider as
            // that annotation's page.
            return getHandlerForAnnotation(formElement.annotation)?.executeScript(script) ?: false
        }
        // Reached when there is no sender or the sender has neither an annotation nor a form
        // element.
        Logger2.logWarning(
            16, "PSPDFKit.JavaScript",
            "Trying to execute a JavaScript action on something that is not a form element " +
                "is not supported yet."
        )
        return false
    }

    override fun executeScript(script: String): Boolean {
        if (!ensureInitialized()) return false
        // A script with no target runs in the first provider; when there are no providers this
        // returns false.
        return getDocumentProvider(0)?.executeScript(script) ?: false
    }

    override fun executeLinkScript(annotation: LinkAnnotation): Boolean {
        if (!ensureInitialized()) return false
        return getHandlerForAnnotation(annotation)?.executeLinkScript(annotation) ?: false
    }

    override fun executeFormScript(
        formElement: FormElement,
        event: AnnotationTriggerEvent
    ): Boolean {
        if (!ensureInitialized()) return false
        val annotation = formElement.annotation
        return getHandlerForAnnotation(annotation)
            ?.executeFormScript(formElement, event) ?: false
    }

    private fun getDocumentProvider(index: Int): DocumentProviderScripts? {
        // A negative or too-large provider index becomes null, which callers turn into false.
        return if (index >= 0 && index < documentProviders.size) documentProviders[index] else null
    }

    private fun getHandlerForAnnotation(annotation: Annotation): JavaScriptExecutor? {
        val annotationPageIndex = annotation.pageIndex
        // A detached annotation or a negative page cannot be mapped to a provider, so the call is
        // logged and dropped.
        if (!annotation.isAttached || annotationPageIndex < 0) {
            Logger2.logWarning(
                16, "PSPDFKit.JavaScript",
                "Error executing javascript action for annotation %s. Annotation was not " +
                    "attached to document.", annotation
            )
            return null
        }

        // The page index is mapped to a provider index by the document, and that index selects the
        // executor from this manager's list.
        return getDocumentProvider(document.getDocumentProviderIndex(annotationPageIndex))
    }

}
