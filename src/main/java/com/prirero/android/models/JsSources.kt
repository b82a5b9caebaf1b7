/*
 * Contract for fetching app-script source text by module path. Its default method prepares sources
 * for require(): any id not starting with "lib" gets "module.exports = " put in front, so that
 * code becomes the module's export.
 */
package com.prirero.android.models

import java.io.IOException

interface JsSources {
    fun appScriptsEnabled(): Boolean
    fun getCurrentRevision(): String
    @Throws(IOException::class)
    fun getJsSourceCode(jsPath: String?): String
    @Throws(IOException::class)
    fun getJsSourceForRequire(moduleId: String): String {
        val jsSourceCode = getJsSourceCode(moduleId)
        return if (isTopLevelAppScriptFunction(moduleId)) MODULE_EXPORTS_PREFIX + jsSourceCode else jsSourceCode
    }

    private fun isTopLevelAppScriptFunction(moduleId: String): Boolean {
        return !moduleId.startsWith("lib")
    }

    companion object {
        private val MODULE_EXPORTS_PREFIX = "module.exports = "
    }
}
