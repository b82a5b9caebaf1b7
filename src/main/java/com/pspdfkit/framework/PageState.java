/*
 * Marker type for the per-page state that StatefulReleasable holds.
 */
package com.pspdfkit.framework;

public interface PageState {

}
