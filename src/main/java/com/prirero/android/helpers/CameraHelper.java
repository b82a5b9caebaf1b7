/*
 * Camera UI utilities: a scale animation that shows or hides a view, and conversions from Surface
 * rotation constants and degrees to EXIF orientation codes. It also provides an orientation
 * listener that snaps raw sensor angles to the nearest quarter turn and reports only when that
 * quarter changes.
 */
package com.prirero.android.helpers;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class CameraHelper {

    public static Animation createViewStateAnimation(final View pView, final int pViewState) {
        // Showing grows the view from zero to full size around its centre. Any other state, such
        // as INVISIBLE or GONE, shrinks it from full size to zero.
        float initValue = pViewState == View.VISIBLE ? 0 : 1, endValue = pViewState == View.VISIBLE ? 1 : 0;
        ScaleAnimation s = new ScaleAnimation(initValue, endValue, initValue, endValue, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        s.setDuration(300);
        s.setInterpolator(new AccelerateDecelerateInterpolator());
        s.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility is applied only when the animation ends, so a view being hidden stays
                // on screen while it shrinks.
                pView.setVisibility(pViewState);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return s;
    }

    public static int degreesToExifOrientation(int pDegrees) {
        // Adding 360 maps a single negative turn into range: for example -90 becomes 270 and
        // returns 8. Anything that does not land on 0, 90, 180 or 270 after this step reaches the
        // exception.
        pDegrees = (pDegrees + 360) % 360;
        switch (pDegrees) {
            case 0:
                // The codes follow the EXIF orientation tag: 1 is upright, 6 needs a 90 degree
                // clockwise turn to display, 3 is upside down and 8 needs a 270 degree turn.
                return 1;
            case 90:
                return 6;
            case 180:
                return 3;
            case 270:
                return 8;
        }
        throw new RuntimeException("The peasant broke physics as we all know it. (" + pDegrees +") is not a valid degree");
    }

    public static int surfaceOrientationToDegrees(int pOritentation) {
        switch(pOritentation) {
            case Surface.ROTATION_90: pOritentation = 90;  break;
            case Surface.ROTATION_180: pOritentation = 180; break;
            case Surface.ROTATION_270: pOritentation = 270; break;
            // Surface.ROTATION_0 and any unrecognised value both map to 0 degrees.
            default: pOritentation = 0;
        }
        return pOritentation;
    }

    public static abstract class DeviceOrientationListener extends OrientationEventListener {

        private int savedRotationOffset;
        /**
         * Starts at 0, so a first reading in the 0 bucket does not fire orientationChanged.
         */
        private int currentRotationOffset;

        public int getCurrentRotationOffset() {
            return currentRotationOffset;
        }

        public int getSavedRotationOffset() {
            return savedRotationOffset;
        }

        public DeviceOrientationListener(Context context) {
            super(context, SensorManager.SENSOR_DELAY_NORMAL);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // -1 is the framework's unknown-orientation value and is ignored, so the last known
            // offset is kept.
            if (orientation == -1) return;
            if (normalize(orientation) == currentRotationOffset) return;
            this.currentRotationOffset = normalize(orientation);
            orientationChanged(currentRotationOffset);
        }

        public abstract void orientationChanged(int pOrientation);

        public void saveRotationOffset() {
            this.savedRotationOffset = currentRotationOffset;
        }

        private int normalize(int pDegrees) {
            // Buckets are centred on each quarter turn, with upper bounds inclusive: 45 gives 0,
            // 46 gives 90, 315 gives 270 and 316 gives 0.
            if (pDegrees > 315 || pDegrees <= 45) {
                return 0;
            }

            if (pDegrees > 45 && pDegrees <= 135) {
                return 90;
            }

            if (pDegrees > 135 && pDegrees <= 225) {
                return 180;
            }

            if (pDegrees > 225 && pDegrees <= 315) {
                return 270;
            }

            return 0;
        }
    }

}
