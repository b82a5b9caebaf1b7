package com.pspdfkit.framework

import com.pspdfkit.datastructures.Range

/**
 * Print action parameters.
 */
class PrintOptions2(
    val printRange: Range = Range(0, Int.MAX_VALUE),
    val uiEnabled: Boolean = true,
    val printAnnotations: Boolean = true
)
