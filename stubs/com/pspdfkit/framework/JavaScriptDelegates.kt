// Stand-in for the PDF SDK's JavaScriptDelegates, which is not served: only the members the tree calls.
package com.pspdfkit.framework

/** The delegates that scripts' UI actions (dialogs, mail, print, navigation) go to. */
internal class JavaScriptDelegates {
    val registry: MutableList<ActionDelegate> = mutableListOf()
}
