/*
 * Locks the host activity's screen orientation while the dialog is resumed, and reports device
 * rotation to subclasses through onRotation as an angle to turn content by. onCreate caches the
 * default display. onResume locks the orientation and enables a device-orientation listener, which
 * is created once and then reused. Its callback adds the display's current rotation to the sensor
 * angle and converts the sum with getRotationCompensation. onPause restores an unspecified
 * orientation and disables the listener.
 */
package com.prirero.android.fragments.dialogs;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.prirero.android.helpers.CameraHelper;

public abstract class OrientationAwareDialogFragment extends DialogFragment {

    protected CameraHelper.DeviceOrientationListener orientationListener;

    protected Display display;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be attached here; unlike onPause, there is no null check.
        final WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        // Created only on the first resume; later resumes re-enable the same listener.
        if (orientationListener == null) {
            orientationListener = new CameraHelper.DeviceOrientationListener(getActivity()) {
                @Override
                public void orientationChanged(int orientation) {
                    // Adds the display rotation in degrees. A value outside the four Surface
                    // constants leaves the angle unchanged.
                    switch (display.getRotation()) {
                        case Surface.ROTATION_0:
                            orientation += 0;
                            break;
                        case Surface.ROTATION_90:
                            orientation += 90;
                            break;
                        case Surface.ROTATION_180:
                            orientation += 180;
                            break;
                        case Surface.ROTATION_270:
                            orientation += 270;
                            break;
                    }
                    OrientationAwareDialogFragment.this.onRotation(getRotationCompensation(orientation));
                }
            };
        }

        orientationListener.enable();
    }

    protected int getRotationCompensation(int rotation) {
        // Negates the angle modulo 360. For example, 90 gives (360 - 90) % 360 = 270, which is
        // returned as -90; 450 gives the same; 0 gives 360 % 360 = 0; and 180 stays 180.
        rotation = (360 - rotation % 360) % 360;
        // 270 degrees is reported as -90
        return rotation == 270 ? -90 : rotation;
    }

    public abstract void onRotation(int rotation);

}
