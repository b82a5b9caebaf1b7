package com.prirero.android.tasks;

import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.dto.LiveSlidesInfo;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * An Async Task that is used to poll Live Slides information and Live Voting information from the server
 */
public abstract class LiveSlidesVotingUpdatesTask extends AsyncTask<String, LiveSlidesInfo, Void> {

    protected static final String TAG = LiveSlidesVotingUpdatesTask.class.getSimpleName();


    private final int mRefreshInterval;

    public LiveSlidesVotingUpdatesTask(int refreshInterval) {
        mRefreshInterval = refreshInterval;
    }

    @Override
    protected void onError(Throwable t) {
        PrireRoLog.e(TAG, "Live slides / voting stopped ", t);
    }

    @Override
    protected Void doInBackground(String... params) {
        // Polls until cancelled or interrupted, sleeping mRefreshInterval seconds between
        // requests; a failed fetch skips that round and keeps polling.
        final String liveSlidesConfigUrl = params[0];

        while (!isCancelled()) {

            LiveSlidesInfo slidesInfo = null;
            try {
                slidesInfo = new RemoteUrlLoader(liveSlidesConfigUrl).get(LiveSlidesInfo.class);
            } catch (IOException e) {
                PrireRoLog.w(TAG, "Unable to get slides/voting data from server: " + e.getMessage());
            }

            if (slidesInfo != null) {
                // Only non-null results reach onNewInfo, so implementations never receive null.
                publishProgress(slidesInfo);
            }

            try {
                // Cancellation with interruption lands in the catch below and ends the loop
                // without waiting for the next isCancelled check.
                Thread.sleep(TimeUnit.SECONDS.toMillis(mRefreshInterval));
            } catch (InterruptedException e) {
                // Stop polling when interrupted.
                break;
            }
        }

        return null;
    }


    @Override
    protected void onProgressUpdate(LiveSlidesInfo... values) {
        onNewInfo(values[0]);
    }

    /**
     * Process new live slides / voting info.
     *
     * This is executed on the main thread. Don't take too long for UI happiness.
     */
    public abstract void onNewInfo(LiveSlidesInfo slidesInfo);


}
