/*
 * Creates the native JavaScript virtual machine after copying the bundled script asset to a cache
 * file so that its path can be passed in. If there is no context or the copy throws IOException, a
 * warning is logged and the machine is created with a null path.
 */
package com.pspdfkit.framework

import com.pspdfkit.framework.jni.NativeJSVirtualMachine

import java.io.File
import java.io.IOException

class JavaScriptEngine {
    val virtualMachine: NativeJSVirtualMachine

    init {
        var scriptPath: File? = null
        try {
            Analytics.getContext()?.let { context ->
                scriptPath = AssetFiles.toCacheFile(
                    context,
                    AssetFiles.assetPath("dist"), "dist"
                )
            }
        } catch (ignored: IOException) {
            // The missing bundle is reported below.
        }

        if (scriptPath == null) {
            Logger2.logWarning(
                7,
                "PSPDFKit.JavaScript",
                "The JavaScript API minified bundle is not available on this platform. " +
                    "PDFs containing JavaScript may not work correctly."
            )
        }

        this.virtualMachine = NativeJSVirtualMachine.create(
            scriptPath?.absolutePath
        )
    }
}
