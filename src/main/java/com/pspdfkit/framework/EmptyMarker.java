/*
 * Declares an empty final class that holds no state and defines no behaviour.
 */
package com.pspdfkit.framework;

public final class EmptyMarker {}
