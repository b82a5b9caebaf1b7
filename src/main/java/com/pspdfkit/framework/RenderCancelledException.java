/*
 * Raised by the render Singles when native rendering returns failure; the message names the page
 * index.
 */
package com.pspdfkit.framework;

public final class RenderCancelledException extends Exception {

    public RenderCancelledException(PageRenderRequest renderRequest) {
        super("Rendering of page " + renderRequest.pageIndex + " was cancelled.");
    }
}
