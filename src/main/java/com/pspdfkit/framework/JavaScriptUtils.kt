package com.pspdfkit.framework

import com.pspdfkit.framework.jni.NativeJSResult

internal object JavaScriptUtils {

    /**
     * Runs a script call, logs its error if there is one and returns whether it succeeded.
     */
    fun checkScriptResult(script: () -> NativeJSResult): Boolean {
        // The script runs exactly once; only the presence of an error decides the result.
        val error = script().error
        if (error != null) {
            Logger2.logError(
                7,
                "PSPDFKit.JavaScript",
                "Error executing script: %s",
                error.message
            )
            return false
        }

        return true
    }
}
