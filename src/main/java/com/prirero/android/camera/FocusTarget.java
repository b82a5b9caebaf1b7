/*
 * Shows a white focus marker centred on a screen point and reports an autofocus result on it
 * before taking itself off screen. Animator collects the point and an optional duration, and
 * animate() builds the view; adding it to a parent is left to the caller. Once attached, the view
 * builds its frame and centre images and starts both animations. When onAutoFocus arrives, the
 * frame is tinted green or orange. The view then removes itself, either after a short delay or, if
 * the frame animation is still running, once that animation ends; isAnimating and
 * shouldRemoveOnAnimationFinish carry that decision between the callback and the animation
 * listener.
 */
package com.prirero.android.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;

import java.util.Random;

@SuppressLint("ViewConstructor")
public class FocusTarget extends RelativeLayout implements Camera.AutoFocusCallback {

    public static final float DEFAULT_TARGET_ALPHA = 1.0f;
    private static final int DEFAULT_ANIMATION_DURATION = 800;
    /**
     * Picks the sign of each starting rotation, so the marker swings in from either side.
     */
    Random random = new Random();
    private AppCompatImageView frameImage;
    private AppCompatImageView centerTarget;
    /**
     * Captured in onAttachedToWindow; removeFromParentView detaches the view from this group.
     */
    private ViewGroup parent;
    private int targetSize;
    /**
     * Screen point the marker is centred on; init positions the view from it.
     */
    private final Point centerPoint;
    private int animationDuration;
    private Interpolator animationInterpolator;
    /**
     * True only while the frame animation runs; onAutoFocus reads it to choose between removing
     * now and deferring removal.
     */
    private boolean isAnimating;
    /**
     * Set by onAutoFocus when the focus result arrives mid-animation, and cleared once the
     * deferred removal is scheduled.
     */
    private boolean shouldRemoveOnAnimationFinish;


    private void animateCenterTarget() {
        // Starts 15 degrees off to a random side and turns back to 0 about the view's centre.
        RotateAnimation rotateAnimation = new RotateAnimation(
                random.nextBoolean() ? -15 : 15, 0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnimation.setInterpolator(animationInterpolator);
        rotateAnimation.setDuration(animationDuration);

        // The AnimationSet is built with false, so this scale keeps the default interpolator
        // rather than the overshoot one.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.15f, 0.35f, 0.15f, 0.35f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(animationDuration);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
        // The fade-in takes a third of the run, for example 800 / 3 = 266 ms with the default
        // duration.
        alphaAnimation.setDuration(animationDuration / 3);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(rotateAnimation);
        animationSet.addAnimation(scaleAnimation);
        // Fill-after keeps the end state, so the centre image stays visible at 0.35 scale after
        // the run.
        animationSet.setFillAfter(true);
        animationSet.setFillEnabled(true);
        centerTarget.startAnimation(animationSet);
    }


    /**
     * Animates the target view to rotate to starting and ending positions.
     */
    private void animateFrame() {

        // The frame swings a wider 45 degrees and shrinks from full size to 0.7, both on the
        // overshoot interpolator.
        RotateAnimation rotateAnimation = new RotateAnimation(
                random.nextBoolean() ? -45 : 45, 0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnimation.setInterpolator(animationInterpolator);
        rotateAnimation.setDuration(animationDuration);

        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.7f, 1.0f, 0.7f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        scaleAnimation.setDuration(animationDuration);
        scaleAnimation.setInterpolator(animationInterpolator);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(rotateAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setFillEnabled(true);
        animationSet.setFillAfter(true);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // If onAutoFocus came in while the frame was animating, the removal it deferred is
                // carried out here.
                isAnimating = false;
                if (shouldRemoveOnAnimationFinish) {
                    removeFromParentView(100);
                    shouldRemoveOnAnimationFinish = false;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        frameImage.startAnimation(animationSet);
    }

    /**
     * Initializes the target image view in the center of the given point, along with an animation
     * instance.
     */
    private void init() {
        // targetSize is not set before init, so this always falls back to the screen-based
        // default.
        if (targetSize == 0) {
            targetSize = getDefaultTargetSize();
        }

        setLayoutParams(new RelativeLayout.LayoutParams(targetSize, targetSize));
        // Measuring before placement lets setX and setY use the measured size; with a measured
        // width of 360 and a point at x = 500, x becomes 500 - 180 = 320.
        measure(0, 0);
        setX(centerPoint.x - getMeasuredWidth() / 2);
        setY(centerPoint.y - getMeasuredHeight() / 2);
        setAlpha(DEFAULT_TARGET_ALPHA);

        // Tension 3.0 makes the rotations and the frame scale run past their end values before
        // settling.
        if (animationInterpolator == null) animationInterpolator = new OvershootInterpolator(3.0f);

        // A zero duration, which is also Animator's value when setAnimationDuration is never
        // called, becomes 800 ms.
        if (animationDuration == 0) animationDuration = DEFAULT_ANIMATION_DURATION;
    }

    private void removeFromParentView(int duration) {
        // Removal is posted on this view after the delay and is skipped if the view was never
        // attached to a parent.
        postDelayed(() -> {
            if (parent != null) parent.removeView(FocusTarget.this);
        }, duration);
    }

    public int getDefaultTargetSize() {
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Takes the shorter screen side times 25% on tablets or 33.3% otherwise; a 1080 x 1920
        // phone gives (int)(1080 * 33.3 / 100) = 359.
        int smallestDimension = size.x < size.y ? size.x : size.y;
        float resultOffset = PrireRoApplication.getInstance().isTablet() ? 25f : 33.3f;
        return (int) (smallestDimension * resultOffset / 100f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        parent = (ViewGroup) getParent();
        if (parent != null) {
            // Clipping is turned off here and on the view itself so rotated frame corners and
            // overshoot past the bounds stay visible.
            parent.setClipChildren(false);
            parent.setClipToPadding(false);
        }
        setClipChildren(false);
        setClipToPadding(false);

        frameImage = new AppCompatImageView(getContext());
        LayoutParams frameImageLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        frameImageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        frameImage.setLayoutParams(frameImageLayoutParams);
        frameImage.setImageResource(R.drawable.vector_camera_frame);
        // SRC_ATOP with white tints the drawable's opaque pixels white.
        frameImage.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        addView(frameImage);

        centerTarget = new AppCompatImageView(getContext());
        // The centre image reuses the frame's LayoutParams object, so it also fills the layout and
        // is centred in it.
        frameImageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        centerTarget.setLayoutParams(frameImageLayoutParams);
        centerTarget.setImageResource(R.drawable.vector_camera_target);
        centerTarget.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        addView(centerTarget);

        // Both animations start as soon as the children exist, so they play at the same time.
        animateFrame();
        animateCenterTarget();
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // frameImage is created in onAttachedToWindow, so this callback expects the view to be
        // attached already.
        frameImage.setColorFilter(Color.parseColor(success ? "#00E50B" : "#FF7200"), PorterDuff.Mode.SRC_ATOP);
        if (!isAnimating) removeFromParentView(250);
        else shouldRemoveOnAnimationFinish = true;
    }


    /**
     * The only constructor; instances are built through Animator.animate().
     */
    private FocusTarget(Context context, Animator animator) {
        super(context);
        centerPoint = animator.centerPoint;
        animationDuration = animator.animationDuration;
        init();
    }

    /**
     * Builder that holds the centre point and duration until animate() creates the view.
     */
    public static class Animator {
        private final Context context;
        private final Point centerPoint;
        private int animationDuration;

        public Animator(Context context, Point centerPoint) {
            this.context = context;
            this.centerPoint = centerPoint;
        }

        public FocusTarget animate() {
            return new FocusTarget(context, this);
        }

        public Animator setAnimationDuration(int animationDuration) {
            this.animationDuration = animationDuration;
            return this;
        }
    }
}
