/*
 * Base class for gesture handlers in which every callback does nothing or declines by default,
 * with checkGesture routing each gesture type to its own check hook. The nested
 * GroupedGestureHandler acts as one handler for a list of others. Its check hooks copy that list
 * into a per-gesture candidate list, and the matching event method later walks those candidates in
 * order until one accepts. Notification callbacks go to every wrapped handler, and each candidate
 * list is state shared between a check call and the event call that follows it.
 */
package com.pspdfkit.framework;

import android.view.MotionEvent;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class SimpleGestureHandler implements GestureHandler {

    public boolean isEnabled() {
        return true;
    }

    // Events
    public boolean onLongPressed(@NonNull MotionEvent event) {
        return false;
    }

    public void onLongPressEnd(@NonNull MotionEvent event) {
    }

    public boolean onDoubleTap(@NonNull MotionEvent event) {
        return false;
    }

    public boolean onSingleTapConfirmed(@NonNull MotionEvent event) {
        return false;
    }

    public boolean onDownCheck(@NonNull MotionEvent event) {
        return false;
    }

    public boolean onScroll(@NonNull MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    /**
     * Check hooks return false by default, so a plain subclass takes part in no gesture type until
     * it overrides the matching hook.
     */
    public boolean onSingleTapCheck(@NonNull MotionEvent event) {
        return false;
    }

    public boolean onDoubleTapCheck(@NonNull MotionEvent event) {
        return false;
    }

    public boolean onLongPressCheck() {
        return false;
    }

    public boolean onScrollCheck(@NonNull MotionEvent event) {
        return false;
    }

    public void onSingleTapUpNotify(@NonNull MotionEvent event) {
    }

    public void onShowPressStart(@NonNull MotionEvent event) {
    }

    @Override
    public final boolean checkGesture(@NonNull GestureType type, @NonNull MotionEvent event) {
        // Each GestureType constant selects its check hook; for example, Scroll goes to
        // onScrollCheck, so TouchDispatcher.onDown lists this handler for scrolling only if that
        // hook returns true. LongPress drops the event because onLongPressCheck takes none.
        switch (type) {
            case Tap:
                return onSingleTapCheck(event);
            case DoubleTap:
                return onDoubleTapCheck(event);
            case Scroll:
                return onScrollCheck(event);
            case LongPress:
                return onLongPressCheck();
            default:
                // A type without a case here is logged and declined, so it never makes this
                // handler a candidate.
                Logger2.log(1, "PSPDFKit.Gestures", "Encountered unhandled gesture.");
                return false;
        }
    }

    /**
     * onDownCheck is not overridden, so a group keeps the base default of false and never claims
     * exclusive control of a gesture.
     */
    public static final class GroupedGestureHandler extends SimpleGestureHandler {
        @Override
        public final boolean onSingleTapCheck(@NonNull MotionEvent event) {
            // Every wrapped handler becomes a tap candidate without its own checkGesture being
            // asked, so this returns true whenever the wrapped list is non-empty. Clearing first
            // drops candidates left over from an earlier gesture.
            singleTapHandlers.clear();
            for (GestureHandler handler : handlers) {
                singleTapHandlers.add(handler);
            }
            return !singleTapHandlers.isEmpty();
        }

        @Override
        public final void onShowPressStart(@NonNull MotionEvent event) {
            for (GestureHandler handler : handlers) {
                handler.onShowPressStart(event);
            }
        }

        @Override
        public final void onSingleTapUpNotify(@NonNull MotionEvent event) {
            for (GestureHandler handler : handlers) {
                handler.onSingleTapUpNotify(event);
            }
        }

        @Override
        public final void onLongPressEnd(@NonNull MotionEvent event) {
            for (GestureHandler handler : handlers) {
                handler.onLongPressEnd(event);
            }
        }

        @Override
        public final boolean onSingleTapConfirmed(@NonNull MotionEvent event) {
            // Let the chain of handlers handle the event.
            boolean anyHandlerHandled = false;
            // Walks the candidates in list order and stops at the first that reports the tap
            // handled; for candidates [A, B, C] where B returns true, C is never called. Without a
            // preceding onSingleTapCheck the list is empty and this returns false.
            for (GestureHandler handler : singleTapHandlers) {
                anyHandlerHandled = handler.onSingleTapConfirmed(event);
                if (anyHandlerHandled) {
                    break;
                }
            }
            // Clearing after dispatch means a later tap without a new check cannot reach stale
            // candidates.
            singleTapHandlers.clear();
            return anyHandlerHandled;
        }

        @Override
        public final boolean onLongPressed(@NonNull MotionEvent event) {
            // Let the chain of handlers handle the event.
            boolean anyHandlerHandled = false;
            // Uses the same first-accepting-wins chain as taps, over the candidates collected by
            // onLongPressCheck.
            for (GestureHandler handler : longPressHandlers) {
                anyHandlerHandled = handler.onLongPressed(event);
                if (anyHandlerHandled) {
                    break;
                }
            }
            longPressHandlers.clear();
            return anyHandlerHandled;
        }

        @Override
        public final boolean onDoubleTap(@NonNull MotionEvent event) {
            // Let the chain of handlers handle the event.
            boolean anyHandlerHandled = false;
            for (GestureHandler handler : doubleTapHandlers) {
                anyHandlerHandled = handler.onDoubleTap(event);
                if (anyHandlerHandled) {
                    break;
                }
            }
            doubleTapHandlers.clear();
            return anyHandlerHandled;
        }

        @Override
        public final boolean onDoubleTapCheck(@NonNull MotionEvent event) {
            doubleTapHandlers.clear();
            for (GestureHandler handler : handlers) {
                doubleTapHandlers.add(handler);
            }
            return !doubleTapHandlers.isEmpty();
        }

        @Override
        public final boolean onScrollCheck(@NonNull MotionEvent event) {
            scrollHandlers.clear();
            for (GestureHandler handler : handlers) {
                scrollHandlers.add(handler);
            }
            return !scrollHandlers.isEmpty();
        }

        @Override
        public final boolean onLongPressCheck() {
            longPressHandlers.clear();
            for (GestureHandler handler : handlers) {
                longPressHandlers.add(handler);
            }
            return !longPressHandlers.isEmpty();
        }

        @Override
        public final boolean onScroll(@NonNull MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
            // Handlers that decline are removed for the rest of the gesture, and the first one
            // that accepts becomes the only candidate. For [A, B, C] with A declining and B
            // accepting, the list becomes [B], so later scroll events go straight to B. If all
            // decline, the list ends up empty and further scroll events return false.
            boolean isEventHandled = false;

            // Let the chain of handlers handle the event.
            for (Iterator<GestureHandler> iterator = scrollHandlers.iterator(); iterator.hasNext(); ) {
                GestureHandler handler = iterator.next();
                if (handler.onScroll(e1, e2, distanceX, distanceY)) {
                    isEventHandled = true;

                    // We found the handler that will process the gesture.
                    // Keep only this handler.
                    scrollHandlers.clear();
                    scrollHandlers.add(handler);
                    break;
                } else {
                    iterator.remove();
                }
            }

            return isEventHandled;
        }

        public GroupedGestureHandler(@NonNull List<GestureHandler> list) {
            // Keeps the given list itself rather than a copy, so later changes to it are seen by
            // the next check and notification calls.
            this.handlers = list;
            this.singleTapHandlers = new ArrayList<>(list.size());
            this.doubleTapHandlers = new ArrayList<>(list.size());
            this.longPressHandlers = new ArrayList<>(list.size());
            this.scrollHandlers = new ArrayList<>(list.size());
        }

        @NonNull
        final private List<GestureHandler> singleTapHandlers;
        @NonNull
        final private List<GestureHandler> doubleTapHandlers;
        @NonNull
        final private List<GestureHandler> longPressHandlers;
        @NonNull
        final private List<GestureHandler> scrollHandlers;
        @NonNull
        final private List<GestureHandler> handlers;
    }

}
