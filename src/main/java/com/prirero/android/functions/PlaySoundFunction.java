/*
 * Plays the default notification ringtone and stops it about two seconds later through a delayed
 * handler message. The Handler is built with no Looper argument, so it binds to the looper of the
 * calling thread. If that thread has none, or any step throws, the exception is caught and only a
 * verbose log line is written.
 */
package com.prirero.android.functions;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.Fragment;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.utils.PrireRoLog;

/**
 * Plays a sound
 */
class PlaySoundFunction extends PrireRoFunction {

    protected Handler mHandler;
    protected Uri mNotification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    protected Ringtone mRingtone;

    @Override
    public void execute(Fragment root) {
        try {

            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Checks the field when the message arrives, so it stops whichever ringtone
                    // the field holds at that moment.
                    if (mRingtone != null && mRingtone.isPlaying()) {
                        mRingtone.stop();
                    }
                }
            };

            mRingtone = RingtoneManager.getRingtone(PrireRoApplication.getInstance(),
                    mNotification);

            mRingtone.play();

            // 2000 ms is the playback length before the stop message arrives.
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } catch (Exception e) {
            PrireRoLog.v(PlaySoundFunction.class.getSimpleName(),
                    "Unable to play sound notification!");
        }
    }

}
