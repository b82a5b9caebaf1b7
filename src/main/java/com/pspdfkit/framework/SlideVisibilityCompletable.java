/*
 * Runs one visibility change on a view when the Completable is subscribed, chosen by the int mode.
 * show and hide apply the end state at once and complete immediately. The four slide modes set a
 * starting translationX and alpha, then animate both over 200 ms with a decelerate interpolator
 * and complete from the animation's end action. Entering slides make the view VISIBLE before
 * animating; every other slide mode sets it GONE when the animation ends.
 */
package com.pspdfkit.framework;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

/** Toggles the visibility of the provided view by sliding and fading the view. */

public final class SlideVisibilityCompletable implements CompletableOnSubscribe {

    private final long duration;
    @NonNull private final View view;
    @NonNull private final int mode;
    /**
     * Used as-is for the right side and negated for the left side.
     */
    private final float distance;

    @NonNull private final Interpolator decelerateInterpolator = new DecelerateInterpolator();

    /** Visibility transition type. */
    public static final class SlideMode {
        public static final int show = 1;
        public static final int hide = 2;

        public static final int slideInFromRight = 3;
        public static final int slideInFromLeft = 4;

        public static final int slideOutToLeft = 5;
        public static final int slideOutToRight = 6;

        protected SlideMode() {}
    }


    public SlideVisibilityCompletable(@NonNull View view, @NonNull final int mode,
            float distance) {
        this.view = view;
        this.mode = mode;
        // The duration is fixed at 200 ms; only the distance is configurable.
        this.duration = 200;
        this.distance = distance;
    }

    @Override
    public void subscribe(final CompletableEmitter emitter) throws Exception {

        if(mode == SlideMode.show) {
            view.setVisibility(View.VISIBLE);
            view.setTranslationX(0);
            view.setAlpha(1);
            emitter.onComplete();
            return;
        } else if(mode == SlideMode.hide) {
            view.setVisibility(View.GONE);
            emitter.onComplete();
            return;
        } else {
            final boolean slideEnter;
            final float initialPosition;
            final float initialAlpha;
            final float finalPosition;
            final float finalAlpha;

            // Example: slideInFromLeft with distance 100 starts at translationX -100 and alpha 0
            // and animates to 0 and 1.
            slideEnter = mode == SlideMode.slideInFromLeft || mode == SlideMode.slideInFromRight;

            if(mode == SlideMode.slideInFromLeft) {
                initialPosition = -distance;
                initialAlpha = 0f;
            } else if(mode ==SlideMode.slideInFromRight) {
                initialPosition = distance;
                initialAlpha = 0f;
            } else {
                // Exit modes start from the resting position, fully opaque.
                initialPosition = 0;
                initialAlpha = 1f;
            }

            if(mode == SlideMode.slideOutToLeft) {
                finalPosition = -distance;
                finalAlpha = 0f;
            } else if(mode == SlideMode.slideOutToRight) {
                finalPosition = distance;
                finalAlpha = 0f;
            } else {
                finalPosition = 0;
                finalAlpha = 1f;
            }

            view.setTranslationX(initialPosition);
            view.setAlpha(initialAlpha);

            if(slideEnter) {
                view.setVisibility(View.VISIBLE);
            }


            ViewCompat.animate(view)
                    .translationX(finalPosition)
                    .alpha(finalAlpha)
                    .setInterpolator(decelerateInterpolator)
                    .setDuration(duration)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // A mode outside the six constants also takes the slide branch,
                            // animating from 0 and 1 to 0 and 1, and then ends GONE here.
                            if(!slideEnter) {
                                view.setVisibility(View.GONE);
                            }
                            emitter.onComplete();
                        }
                    });
        }
    }

}
