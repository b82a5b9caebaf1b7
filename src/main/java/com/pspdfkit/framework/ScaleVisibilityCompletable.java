package com.pspdfkit.framework;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

/** Toggles the visibility of the provided view by scaling the view. */
public final class ScaleVisibilityCompletable implements CompletableOnSubscribe {

    private final long duration;
    @NonNull private final View view;
    @NonNull private final int mode;

    @NonNull private final Interpolator decelerateInterpolator = new DecelerateInterpolator();
    @NonNull private final Interpolator accelerateInterpolator = new AccelerateInterpolator();

    /** Visibility transition type. */
    public static final class VisibilityTransition {
        public static final int hide = 1;
        public static final int show = 2;

        protected VisibilityTransition() {}
    }

    /**
     * Toggles the visibility of the provided view by scaling the view.
     *
     * @param view The view that will be scaled.
     * @param mode whether to show or hide the view.
     * @param duration The duration of the animation.
     */
    public ScaleVisibilityCompletable(@NonNull View view, @NonNull final int mode,
            long duration) {
        this.view = view;
        this.mode = mode;
        this.duration = duration;
    }

    @Override
    public void subscribe(final CompletableEmitter emitter) throws Exception {
        // The view is made visible first so a show animation is seen, and a hide starting from a
        // visible view can run.
        view.setVisibility(View.VISIBLE);

        final float initialScale;
        final float targetScale;


        // Any mode other than hide is treated as show, so unknown values animate from 0 to 1.
        if (mode == VisibilityTransition.hide) {
            initialScale = 1f;
            targetScale = 0f;
        } else {
            initialScale = 0f;
            targetScale = 1f;
        }


        //check if scaleX and scaleY is already at the desired scale
        //if yes, we are done here
        if (view.getScaleX() == targetScale && view.getScaleY() == targetScale) {
            if (mode == VisibilityTransition.hide) {
                view.setVisibility(View.GONE);
            }
            emitter.onComplete();
            return;
        }

        //set initial scale to animate from
        view.setScaleX(initialScale);
        view.setScaleY(initialScale);

        //initiate the animation
        ViewCompat
                .animate(view)
                .scaleX(targetScale)
                .scaleY(targetScale)
                .setDuration(duration)
                .setInterpolator(mode == VisibilityTransition.hide ? decelerateInterpolator : accelerateInterpolator)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // GONE is applied only after the scale reaches 0, otherwise the view would
                        // vanish before shrinking.
                        if (mode == VisibilityTransition.hide) {
                            view.setVisibility(View.GONE);
                        }
                        // Completion is signalled only from the end action, so subscribers wait
                        // for the whole animation.
                        emitter.onComplete();
                    }
                });

    }
}
