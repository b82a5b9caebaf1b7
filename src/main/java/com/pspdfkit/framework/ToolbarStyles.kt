/*
 * Holds the main and contextual toolbar styles for one Context, each built only on its first
 * access.
 */
package com.pspdfkit.framework

import android.content.Context

internal class ToolbarStyles(private val context: Context) {

    val mainToolbarStyle: MainToolbarStyle by lazy {
        MainToolbarStyle(context)
    }

    val contextualToolbarTheme: ContextualToolbarStyle by lazy {
        ContextualToolbarStyle(context)
    }
}
