/*
 * Shows and hides the soft keyboard through InputMethodManager, reads and replaces the activity
 * window's soft input mode, and tracks keyboard visibility from the decor view's layout. Every
 * show request ends in the private showKeyboard, which does nothing while the static enabled flag
 * is false. When a listener is given, it is wrapped in a KeyboardResultReceiver so the input
 * method's result code reaches it on the main thread. KeyboardVisibilityObserver measures the gap
 * between the decor view height and the visible display frame on each global layout pass and
 * reports only transitions. Its constructor registers a layout listener that stays until
 * removeLayoutListener is called.
 */
package com.pspdfkit.framework;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import java.lang.ref.WeakReference;

public final class KeyboardUtils {

    /**
     * Global switch for enabling and disabling keyboard show.
     */
    private static boolean enabled = true;

    /**
     * Shows the keyboard for a specific view.
     */
    @UiThread
    public static void showKeyboard(@NonNull View view) {
        showKeyboard(view, null);
    }

    /**
     * Hides the keyboard for a specific view.
     */
    @UiThread
    public static void hideKeyboard(@NonNull View view) {
        // A view that is not attached has no window token, so the host activity's decor view token
        // is tried next. If that is also null, a warning is logged and the hide call is still made
        // with the null token.
        IBinder windowToken = view.getWindowToken();
        if (windowToken == null) {
            if (view.getContext() instanceof Activity
                    && ((Activity) view.getContext()).getWindow() != null
                    && ((Activity) view.getContext()).getWindow().getDecorView() != null) {
                windowToken = ((Activity) view.getContext()).getWindow().getDecorView().getWindowToken();
            }
            if (windowToken == null) {
                // The window token might still be null if the view wasn't attached to the window yet.
                Logger.warn("PSPDFKit.KeyboardUtils", "KeyboardUtils#hideKeyboard was called with a detached view. Hiding keyboard will not work on some device.");
            }
        }
        // Flags 0 set neither HIDE_IMPLICIT_ONLY nor HIDE_NOT_ALWAYS.
        getInputMethodManager(view).hideSoftInputFromWindow(windowToken, 0);
    }

    @NonNull
    private static InputMethodManager getInputMethodManager(@NonNull View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Shows the keyboard for a specific view with a response handler.
     */
    @UiThread
    public static void showKeyboard(@NonNull View view, @Nullable KeyboardVisibilityListener listener) {
        // SHOW_IMPLICIT is the default. It is replaced by SHOW_FORCED only when the context is
        // landscape and not wide screen, for example a phone turned sideways; a landscape
        // wide-screen device keeps SHOW_IMPLICIT.
        int inputMethod = InputMethodManager.SHOW_IMPLICIT;
        if (DeviceUtils.isLandscape(view.getContext()) && !DeviceUtils.isWideScreen(view.getContext())) {
            inputMethod = InputMethodManager.SHOW_FORCED;
        }
        showKeyboard(view, inputMethod, listener);
    }

    @UiThread
    public static void showKeyboard(@NonNull View view, int flags) {
        showKeyboard(view, flags, null);
    }

    /**
     * Shows the keyboard for a specific view with a response handler.
     */
    @UiThread
    private static void showKeyboard(@NonNull View view, int flags, @Nullable KeyboardVisibilityListener callback) {
        // While the flag is false, every show request returns here, including requests with a
        // listener, so that listener is never called.
        if (!enabled) {
            return;
        }

        InputMethodManager manager = getInputMethodManager(view);
        if (callback == null) {
            manager.showSoftInput(view, flags);
        } else {
            // The Handler is bound to the main looper, so onReceiveResult runs on the main thread
            // whatever thread made the request.
            manager.showSoftInput(view, flags, new KeyboardResultReceiver(new Handler(Looper.getMainLooper()), callback));
        }
    }

    /**
     * The passed view is only used to find its activity. The observer then watches that activity's
     * own decor view.
     */
    public static KeyboardVisibilityObserver observeVisibility(@NonNull final View decorView, @NonNull final KeyboardVisibilityListener callback) {
        return new KeyboardVisibilityObserver(decorView, callback);
    }

    /**
     * Returns the adjust part of the soft input mode for the current activity.
     */
    public static int getSoftInputAdjustMode(@NonNull Context context) {
        final Activity activity = UiUtils.getActivity(context);

        if (activity == null) {
            return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED;
        }

        // softInputMode packs a state part and an adjust part into one int. The mask keeps only
        // the adjust bits, so a mode combining a state value with SOFT_INPUT_ADJUST_RESIZE yields
        // just SOFT_INPUT_ADJUST_RESIZE.
        return activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST;
    }

    public static KeyboardVisibilityObserver observeVisibility(@NonNull Activity activity, @NonNull KeyboardVisibilityListener callback) {
        return new KeyboardVisibilityObserver(activity, callback);
    }

    /**
     * Sets the soft input mode and returns the previous value.
     *
     * @see WindowManager.LayoutParams#softInputMode
     */
    public static int replaceSoftInputMode(@NonNull final Context context, final int softInputMode) {
        final Activity activity = UiUtils.getActivity(context);

        if (activity == null) {
            return WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
        } else {
            // The old mode is read before the new one is set, so the caller can pass it back later
            // to restore the window. Without an activity nothing is changed and
            // SOFT_INPUT_STATE_UNSPECIFIED is returned.
            int previous = getSoftInputMode(context);
            activity.getWindow().setSoftInputMode(softInputMode);
            return previous;
        }
    }



    /**
     * Returns the softInputMode value for the current activity. This method won't change any state of the current window.
     *
     * @see WindowManager.LayoutParams#softInputMode
     */
    public static int getSoftInputMode(@NonNull final Context context) {
        final Activity activity = UiUtils.getActivity(context);

        return activity == null ? WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED
                : activity.getWindow().getAttributes().softInputMode;
    }

    public interface KeyboardVisibilityListener {

        void onKeyboardVisible(boolean isOpen);
    }

    /**
     * Holds the listener through a weak reference, so a pending input method result does not keep
     * the listener alive. If the listener has been collected, the result is dropped.
     */
    final static class KeyboardResultReceiver extends ResultReceiver {

        private final WeakReference<KeyboardVisibilityListener> callbackRef;

        public KeyboardResultReceiver(@Nullable Handler handler, @NonNull KeyboardVisibilityListener callback) {
            super(handler);
            callbackRef = new WeakReference<>(callback);
        }

        @Override
        protected final void onReceiveResult(int resultCode, Bundle resultData) {
            KeyboardVisibilityListener callback = callbackRef.get();
            if (callback != null) {
                // RESULT_SHOWN and RESULT_UNCHANGED_SHOWN both mean the keyboard is now on screen.
                // Every other code, such as the hidden codes, reports false.
                callback.onKeyboardVisible(resultCode == InputMethodManager.RESULT_SHOWN || resultCode == InputMethodManager.RESULT_UNCHANGED_SHOWN);
            }
        }
    }

    /**
     * Each instance keeps its own keyboard state. It is updated by checkKeyboardVisibility, once
     * from the constructor and then on every global layout of the decor view.
     */
    public static final class KeyboardVisibilityObserver {

        @NonNull private final Activity activity;
        @NonNull private final View decorView;
        @NonNull private final KeyboardVisibilityListener listener;
        @NonNull private final ViewTreeObserver.OnGlobalLayoutListener layoutListener;
        private final Rect visibleFrame = new Rect();
        /**
         * The last raw gap measured. A layout pass that yields the same gap skips the threshold
         * logic.
         */
        private int previousKeyboardHeight;
        /**
         * Zero means hidden. While visible, it holds the height first measured when the keyboard
         * appeared.
         */
        public int keyboardHeight = 0;

        public KeyboardVisibilityObserver(@NonNull final View decorView, @NonNull final KeyboardVisibilityListener listener) {
            this(UiUtils.getActivityFromView(decorView), listener);
        }

        final void checkKeyboardVisibility(final boolean notify) {
            decorView.getWindowVisibleDisplayFrame(visibleFrame);

            int frameHeight = decorView.getHeight();
            // If we are in multi window we have to adjust the expected frame height of the view.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode()) {
                WindowInsets insets = decorView.getRootWindowInsets();
                if (insets != null) {
                    // In multi-window mode the decor view height does not match the visible
                    // frame's coordinates. The expected height is therefore shifted by the frame's
                    // top and reduced by the stable top and bottom insets.
                    frameHeight = decorView.getHeight() + visibleFrame.top - insets.getStableInsetTop() - insets.getStableInsetBottom();
                }
            }

            // For example, a decor height of 2000 and a visible frame bottom of 1200 give a
            // keyboard height of 800. A frame that reaches below the decor height is clamped to 0.
            final int keyboardHeight = Math.max(0, frameHeight - visibleFrame.bottom);

            if (keyboardHeight != previousKeyboardHeight) {
                // A gap no taller than the navigation bar is not counted as a keyboard. With a 126
                // px bar, a 126 px gap reports hidden and an 800 px gap reports visible.
                int threshold = NavigationBarUtils.getNavigationBarHeight(activity);
                if (keyboardHeight > threshold) {
                    // Only the change from hidden to visible is recorded. A size change while
                    // visible, for example 800 to 850, keeps the stored 800 and sends no callback.
                    if (this.keyboardHeight == 0) {
                        this.keyboardHeight = keyboardHeight;

                        if (notify) {
                            listener.onKeyboardVisible(true);
                        }
                    }
                } else {
                    if (this.keyboardHeight > 0) {
                        this.keyboardHeight = 0;

                        if (notify) {
                            listener.onKeyboardVisible(false);
                        }
                    }
                }
            }
            previousKeyboardHeight = keyboardHeight;
        }

        public final boolean isKeyboardVisible() {
            return keyboardHeight > 0;
        }

        /**
         * The constructor's registration stays until this is called. Until then, the decor view's
         * tree observer keeps this observer and its listener reachable.
         */
        public final void removeLayoutListener() {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }

        public KeyboardVisibilityObserver(@NonNull Activity activity, @NonNull KeyboardVisibilityListener callback) {
            this.activity = activity;
            this.decorView = activity.getWindow().getDecorView();

            listener = callback;

            // Seeds the state without notifying, so an already open keyboard counts as visible
            // from the start. A later layout pass with the same gap then stays silent, because the
            // gap matches previousKeyboardHeight.
            checkKeyboardVisibility(false);

            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public final void onGlobalLayout() {
                    checkKeyboardVisibility(true);
                }
            };
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }
}
