/*
 * Generic over a Renderable type, with release as its one operation.
 */
package com.pspdfkit.framework;

public interface Releasable<V extends Renderable> {

    void release();
}
