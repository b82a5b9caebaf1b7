/*
 * Supplies the gesture handlers registered for one gesture type. ArrayHandlerGroup wraps its
 * varargs array as a fixed-size list backed by that array.
 */
package com.pspdfkit.framework;

import java.util.Arrays;
import java.util.List;

public interface HandlerGroup {
    List<GestureHandler> getHandlers();

    final class ArrayHandlerGroup implements HandlerGroup {
        public ArrayHandlerGroup(GestureHandler... array) {
            handlers = Arrays.asList(array);
        }

        @Override
        public final List<GestureHandler> getHandlers() {
            return handlers;
        }

        private final List<GestureHandler> handlers;
    }
}
