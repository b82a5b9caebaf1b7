/*
 * Switches an activity's window into and out of immersive fullscreen and hides or shows the system
 * bars on request, across API levels. setFullscreen must enable the mode first. It sets window
 * flags, registers the controller as the decor view's system UI visibility listener, and on API 19
 * and 20 adds a colored view over the status bar. hideSystemUi and showSystemUi then change the
 * system UI flags and slide that view. Hiding is suppressed while any ImmersiveLock sits in the
 * shared locks set or the callbacks report a block. Visibility changes made by the system come
 * back through FullscreenCallbacks.
 */
package com.pspdfkit.framework;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;

import java.util.HashSet;
import java.util.Set;

/** Hides/shows fullscreen mode, also known as an 'Immersive' UI. Supports multiple concurrent {@link ImmersiveLock} objects. */
public class FullscreenController implements View.OnSystemUiVisibilityChangeListener {

    /**
     * Hooks supplied by the owner: onUiShown and onUiHidden follow system bar visibility changes,
     * and isHideBlocked can veto updateFullscreen.
     */
    public interface FullscreenCallbacks {
        void onUiShown();

        void onUiHidden();

        boolean isHideBlocked();

        /** Whether the system bars are currently shown. */
        boolean isSystemUiVisible();
    }

    /**
     * Has no fields and no equals, so each instance is a distinct key in the locks set, and only
     * the very instance that was added can be removed.
     */
    public final static class ImmersiveLock {
    }

    @NonNull public final FullscreenCallbacks callbacks;

    /**
     * Holds whatever setFullscreen last stored, after multi-window mode may have forced it to
     * false. Hide and show do nothing while it is false.
     */
    @NonNull
    Activity activity;

    /** Whether we should enter fullscreen immersive mode. */
    boolean fullscreen;

    /** Status bar replacement view, only added for pre-Lollipop. */
    @Nullable
    private View overlayView;

    public FullscreenController(@NonNull Activity activity, @NonNull FullscreenCallbacks callbacks) {
        this.activity = activity;
        this.callbacks = callbacks;
    }

    /**
     * While this set is non-empty hideSystemUi returns early; releaseLock removes one lock and
     * retries hiding.
     */
    public Set<ImmersiveLock> locks = new HashSet<>();

    /** Set to true to have immersive mode. Set to false otherwise. */
    public final boolean setFullscreen(final boolean fullscreen) {
        // Immersive mode is disabled in multi-window mode.
        if (Build.VERSION.SDK_INT >= 24 && activity.isInMultiWindowMode()) {
            // In multi-window mode the request is ignored and fullscreen is turned off, and the
            // false return value tells the caller.
            this.fullscreen = false;
        } else {
            this.fullscreen = fullscreen;
        }
        if (this.fullscreen) {
            if (Build.VERSION.SDK_INT >= 19) {
                int extraFlags = 0;

                // Translucent navigation bar unless in landscape on a non-wide screen.
                if (DeviceUtils.isWideScreen(activity) || !DeviceUtils.isLandscape(activity)) {
                    extraFlags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
                }

                if (Build.VERSION.SDK_INT < 21) {
                    extraFlags = extraFlags | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

                    final Activity activity = this.activity;
                    // Created once and kept until fullscreen is turned off, so repeated calls do
                    // not stack overlays.
                    if (overlayView == null) {
                        // Add an overlay view as big as the status bar.
                        TypedArray a = activity.obtainStyledAttributes(new int[] {R.attr.colorPrimary});
                        // Colored with the theme's colorPrimary, falling back to the library color
                        // when the theme has none.
                        int overlayColor = a.getColor(0, ContextCompat.getColor(activity, R.color.pspdf__color));
                        a.recycle();

                        overlayView = new View(activity);
                        overlayView.setBackgroundColor(overlayColor);
                        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
                        rootView.addView(overlayView, ViewGroup.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight(activity));
                    }
                }

                // On API 28 and up, portrait lets content extend into short-edge display cutouts,
                // while landscape keeps it out of cutouts.
                if (Build.VERSION.SDK_INT >= 28) {
                    if (!DeviceUtils.isLandscape(activity)) {
                        activity.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    } else {
                        activity.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                    }
                }

                activity.getWindow().addFlags(extraFlags);
            } else {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            // Applies only the layout flags, so content is laid out behind the bars while they
            // stay visible until hideSystemUi.
            setSystemUiFlags(0);
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
        } else {
            // Below API 19 only FLAG_FULLSCREEN was set, so only that is cleared. Newer levels
            // also clear translucent navigation, and API 19 and 20 also clear translucent status.
            int fullscreenFlags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            if (Build.VERSION.SDK_INT >= 19) {
                fullscreenFlags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
                if (Build.VERSION.SDK_INT < 21) {
                    fullscreenFlags = fullscreenFlags | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                    final Activity activity = this.activity;
                    if (overlayView != null) {
                        // Remove the overlaying view as big as the status bar.
                        ((ViewGroup) activity.getWindow().getDecorView()).removeView(overlayView);
                        overlayView = null;
                    }
                }
            }
            activity.getWindow().clearFlags(fullscreenFlags);
            // Unregistering stops visibility callbacks once fullscreen is off.
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        }
        return this.fullscreen;
    }

    private void setSystemUiFlags(int flags) {
        // On API 19+ the layout flags are always added to the requested flags.
        int uiFlags = 0;
        if (Build.VERSION.SDK_INT >= 19) {
            // For example, flags 0 on API 19+ yields only the three layout flags; hideSystemUi
            // adds hide navigation, immersive and fullscreen on top of them.
            uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(flags | uiFlags);
    }

    /** Hides all system UI. */
    public final void hideSystemUi() {
        // Any held lock keeps the bars visible. The request is dropped, not queued, until
        // releaseLock calls updateFullscreen.
        if (!locks.isEmpty()) {
            return;
        }

        locks.clear();

        if (!fullscreen) {
            return;
        }

        if (Build.VERSION.SDK_INT >= 19) {
            // SYSTEM_UI_FLAG_IMMERSIVE keeps the bars hidden until the user swipes them in, and
            // that change arrives through onSystemUiVisibilityChange.
            setSystemUiFlags(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        final View overlayView = this.overlayView;
        if (overlayView != null) {
            // Slides the status bar overlay up by its own height over 250 ms, accelerating, in
            // step with the bar leaving.
            ObjectAnimator top = ObjectAnimator.ofFloat(overlayView, "translationY", 0, -overlayView.getHeight());
            top.setDuration(250);
            top.setInterpolator(new AccelerateInterpolator(1.5f));
            top.start();
        }
    }

    /** Show all relevant system UI elements (if the fullscreen flag is on). */
    public final void showSystemUi() {
        if (!fullscreen) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            setSystemUiFlags(0);
        }

        final View overlayView = this.overlayView;
        if (overlayView != null) {
            // Reverses the hide animation, sliding the overlay from minus its height back to 0
            // with deceleration.
            ObjectAnimator top = ObjectAnimator.ofFloat(overlayView, "translationY", -overlayView.getHeight(), 0);
            top.setDuration(250);
            top.setInterpolator(new DecelerateInterpolator(1.5f));
            top.start();
        }
    }

    /** Updates the fullscreen/immersive mode. */
    public final void updateFullscreen() {
        if (callbacks.isHideBlocked()) {
            return;
        }
        hideSystemUi();
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Only the hide-navigation bit decides the state: set means hidden, and anything else
        // counts as shown.
        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0) {
            callbacks.onUiHidden();
        } else {
            callbacks.onUiShown();
        }
    }

    public final void releaseLock(@NonNull ImmersiveLock lock) {
        // Removing a lock that is not in the set changes nothing, but hiding is still
        // re-evaluated.
        locks.remove(lock);
        updateFullscreen();
    }
}
