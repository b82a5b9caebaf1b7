/*
 * Marker type that bounds the generic parameter of Releasable.
 */
package com.pspdfkit.framework;

public interface Renderable {

}
