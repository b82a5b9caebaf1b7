/*
 * Feeds touch events to a GestureController and fans the resulting gesture callbacks out to
 * handlers registered per GestureType. At touch-down, DispatchListener lets one handler claim the
 * whole gesture through onDownCheck; otherwise it asks every registered group which handlers
 * accept each type and stores the acceptors in handlersByType. The later tap, scroll, long-press
 * and double-tap callbacks consult only those lists. handlers is the union of all groups and
 * receives the show-press, tap-up and up notifications.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TouchDispatcher {
    // Gesture state-machine control (mActiveHandler != null means we should only dispatch gestures to
    // that handler until gesture completion).
    @Nullable
    GestureHandler mActiveHandler;

    public TouchDispatcher(@NonNull Context context) {
        this(context, (byte) 0);
    }

    public final void addHandlers(GestureType gestureType, GestureHandler... handlers) {
        // Replaces any group already set for this type rather than adding to it, then rebuilds the
        // handler union.
        setHandlerGroup(gestureType, new HandlerGroup.ArrayHandlerGroup(handlers));
    }

    final class DispatchListener extends GestureController.GestureDetectorListener {
        private DispatchListener() {
        }

        @Override
        public boolean onDown(@NonNull MotionEvent event) {
            // Reset on every down so that a claim from the previous gesture does not carry over.
            // Since handlers is a HashSet, the order in which claimants are asked, and so which
            // one wins when several would claim, does not follow registration order.
            mActiveHandler = null;

            // First, check if any of our handlers want the full control of the gesture system.
            for (GestureHandler handler : handlers) {
                if (handler.onDownCheck(event)) {
                    mActiveHandler = handler;

                    // Break the loop to accept this handler.
                    break;
                }
            }

            // Now, iterate all handlers and tell them we tapped the event.
            boolean isEventHandled = false;
            if (mActiveHandler != null) {
                mActiveHandler.onShowPressStart(event);
                // Only types with a registered group are visited. The active handler is listed for
                // a type only if it belongs to that type's group and its checkGesture accepts;
                // every other handler is left out of this gesture.
                for (GestureType type : handlerGroups.keySet()) {
                    List<GestureHandler> gestureTypeHandlers = handlersByType.get(type);
                    gestureTypeHandlers.clear();
                    if (handlerGroups.get(type).getHandlers().contains(mActiveHandler) && mActiveHandler.checkGesture(type, event)) {
                        gestureTypeHandlers.add(mActiveHandler);
                        isEventHandled = true;
                    }
                }
            } else {
                for (GestureHandler handler : handlers) {
                    handler.onShowPressStart(event);
                }

                // Each type's list is rebuilt from the handlers whose checkGesture accepts, in
                // group order; for a Tap group [A, B] where only A accepts, the Tap list becomes
                // [A] and this returns true.
                for (GestureType type : handlerGroups.keySet()) {
                    List<GestureHandler> gestureTypeHandlers = handlersByType.get(type);
                    gestureTypeHandlers.clear();
                    for (GestureHandler handler : handlerGroups.get(type).getHandlers()) {
                        boolean isGestureHandled = handler.checkGesture(type, event);
                        isEventHandled |= isGestureHandled;
                        if (isGestureHandled) {
                            gestureTypeHandlers.add(handler);
                        }
                    }
                }
            }
            return isEventHandled;
        }

        @Override
        public boolean onSingleTapUp(@NonNull MotionEvent event) {
            if (mActiveHandler != null) {
                mActiveHandler.onSingleTapUpNotify(event);
            } else {
                for (GestureHandler handler : handlers) {
                    handler.onSingleTapUpNotify(event);
                }
            }
            return false;
        }

        @Override
        public boolean onScroll(@NonNull MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
            // Candidates that decline are removed, and the first that accepts is kept alone. For
            // [A, B, C] with A declining and B accepting, A is removed, then the list is narrowed
            // to [B], so later scroll events of this gesture go straight to B. If all decline, the
            // list empties and further events return false.
            List<GestureHandler> gestureTypeHandlers = handlersByType.get(GestureType.Scroll);

            boolean isEventHandled = false;

            // Let the chain of handlers handle the event.
            for (Iterator<GestureHandler> iterator = gestureTypeHandlers.iterator(); iterator.hasNext(); ) {
                GestureHandler handler = iterator.next();
                if (handler.onScroll(e1, e2, distanceX, distanceY)) {
                    isEventHandled = true;

                    // We found the handler that will process the gesture.
                    // Keep only this handler.
                    if (gestureTypeHandlers.size() > 1) {
                        // Skipped when the acceptor is already alone, as happens after an earlier
                        // event has narrowed the list to it.
                        gestureTypeHandlers.clear();
                        gestureTypeHandlers.add(handler);
                    }

                    break;
                } else {
                    iterator.remove();
                }
            }
            return isEventHandled;
        }

        @Override
        public void onLongPress(@NonNull MotionEvent event) {
            List<GestureHandler> gestureTypeHandlers = handlersByType.get(GestureType.LongPress);
            int handlerCount = gestureTypeHandlers.size();

            // First, find a handler that successfully handles the long-press gesture.
            int handleIndex = 0;
            // handleIndex stays at handlerCount when no candidate accepts; for [A, B, C] with B
            // accepting, the loop stops at 1.
            for (handleIndex = 0; handleIndex < handlerCount; ++handleIndex) {
                GestureHandler handler = gestureTypeHandlers.get(handleIndex);
                if (handler.onLongPressed(event)) {
                    break;
                }
            }

            // If none of the handlers handled the gesture, bail out here.
            if (handleIndex == handlerCount) {
                return;
            }

            // Notify all handlers that the long-press is over, except for the one who handled it.
            for (int i = 0; i < handlerCount; ++i) {
                // Every other candidate gets onLongPressEnd, including those asked before the
                // acceptor; with B at index 1, A and C are notified.
                if (i != handleIndex) {
                    gestureTypeHandlers.get(i).onLongPressEnd(event);
                }
            }
        }

        @Override
        public boolean onDoubleTap(@NonNull MotionEvent event) {
            boolean anyHandlerHandled = false;

            // Let the chain of handlers handle the event.
            for (GestureHandler handler : handlersByType.get(GestureType.DoubleTap)) {
                anyHandlerHandled = handler.onDoubleTap(event);
                if (anyHandlerHandled) {
                    break;
                }
            }

            // Cleared after dispatch so a later double tap without a new down cannot reach stale
            // candidates.
            handlersByType.get(GestureType.DoubleTap).clear();

            return anyHandlerHandled;
        }

        @Override
        public void onUp(@NonNull MotionEvent event) {
            // Only the active handler gets the end notice; without one, every handler does,
            // whether or not it handled a long press.
            if (mActiveHandler != null) {
                mActiveHandler.onLongPressEnd(event);
            } else {
                for (GestureHandler handler : handlers) {
                    handler.onLongPressEnd(event);
                }
            }
        }

        @Override
        public boolean onSingleTapConfirmed(@NonNull MotionEvent event) {
            boolean anyHandlerHandled = false;

            // Let the chain of handlers handle the event.
            for (GestureHandler handler : handlersByType.get(GestureType.Tap)) {
                anyHandlerHandled = handler.onSingleTapConfirmed(event);
                if (anyHandlerHandled) {
                    break;
                }
            }

            handlersByType.get(GestureType.Tap).clear();

            return anyHandlerHandled;
        }
    }

    @VisibleForTesting
    private TouchDispatcher(@NonNull Context context, byte unused) {
        // DispatchListener is handed to the detector, whose callbacks it implements, and
        // long-press and context-click detection are switched on.
        this.detector = new GestureController(context, new DispatchListener(), (byte) 0);
        this.detector.longpressEnabled = true;
        this.detector.contextClickEnabled = true;
        this.handlerGroups = new HashMap<>();
        this.handlersByType = new HashMap<>();

        // Pre-filling an empty list for each GestureType lets the listener call get and clear
        // without null checks, even for types that have no group.
        for (GestureType type : GestureType.values()) {
            handlersByType.put(type, new ArrayList<GestureHandler>());
        }
    }

    private void setHandlerGroup(GestureType type, HandlerGroup group) {
        handlerGroups.put(type, group);
        rebuildHandlers();
    }

    private void rebuildHandlers() {
        // Recomputed from scratch so that handlers of a replaced group drop out; a handler in
        // several groups appears only once.
        handlers.clear();
        for (HandlerGroup group : handlerGroups.values()) {
            handlers.addAll(group.getHandlers());
        }
    }

    public final boolean onTouchEvent(@NonNull MotionEvent event) {
        // Let our detector receive the event first and then propagate it to the respective handlers.
        return this.detector.onTouchEvent(event);
    }

    public final Set<GestureHandler> handlers = new HashSet<>();
    public GestureController detector;
    public Map<GestureType, HandlerGroup> handlerGroups;
    public Map<GestureType, List<GestureHandler>> handlersByType;
}
