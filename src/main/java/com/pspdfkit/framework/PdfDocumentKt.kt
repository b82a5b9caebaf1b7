package com.pspdfkit.framework

import com.pspdfkit.document.PdfDocument

/**
 * Makes [PdfDocument] able to be used as [InternalDocument].
 *
 * @see PdfDocument
 */
internal inline val PdfDocument.asInternalDocument
    get() = this as InternalDocument
