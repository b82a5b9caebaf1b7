/*
 * Vibrates the device for one second through the application's vibrator service.
 */
package com.prirero.android.functions;

import android.content.Context;
import android.os.Vibrator;

import androidx.fragment.app.Fragment;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.utils.PrireRoLog;

class VibrateFunction extends PrireRoFunction {
    protected static final String TAG = VibrateFunction.class.getSimpleName();

    @Override
    public void execute(Fragment frg) {
        try {
            // The cast and the vibrate call both sit inside the try.
            Vibrator v = (Vibrator) PrireRoApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
            //Vibrate for 1 second
            v.vibrate(1000);
        } catch (Exception e) {
            // Any failure is logged as an error instead of reaching the caller.
            PrireRoLog.e(TAG, "Unable to perform action!", e);
        }
    }
}
