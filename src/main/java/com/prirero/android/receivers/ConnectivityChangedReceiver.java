package com.prirero.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.tasks.DirectoryServiceTask;
import com.prirero.android.utils.PrireRoLog;

/**
 * Receiver of network connectivity changes.
 */
public final class ConnectivityChangedReceiver extends BroadcastReceiver {
	static final String TAG = "ConnectivityChangedReceiver";
    /**
     * Shared by every receiver instance. It starts empty, so the first non-empty address seen
     * while connected counts as an IP change.
     */
    public static String lastReportedIpAddress = "";
	protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();

    private ConnectivityChangeListener listener;

    public ConnectivityChangedReceiver (ConnectivityChangeListener newListener) {
        listener = newListener;
    }

    /** Tracks connection state. */
    public boolean isConnected = NetworkHelper.isOnline();


    /**
     * A connecting network also counts as connected; with no active network the result is false.
     */
    private boolean isConnected() {
        final ConnectivityManager cm = (ConnectivityManager)
                PrireRoApplication
                        .getInstance()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

        final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }


    /** @see com.prirero.android.receivers.ConnectivityChangedReceiver.ConnectivityChangeListener#onConnected() */
    private void onConnected() {
        if (listener != null) listener.onConnected();
    }

    /** @see com.prirero.android.receivers.ConnectivityChangedReceiver.ConnectivityChangeListener#onConnectedOrIpChanged() */
    private void onConnectedOrIpChanged() {
        if (listener != null) listener.onConnectedOrIpChanged();
    }

    /** @see com.prirero.android.receivers.ConnectivityChangedReceiver.ConnectivityChangeListener#onDisconnected() */
    private void onDisconnected() {
        if (listener != null) listener.onDisconnected();
    }

    /** @see com.prirero.android.receivers.ConnectivityChangedReceiver.ConnectivityChangeListener#onIpChanged(String) */
    private void onIpChanged(String newIpAddress) {
        if (listener != null) listener.onIpChanged(newIpAddress);
    }

	private void updateConnectivity() {
        new SimpleTask() {
            // Written in doInBackground and read in onSuccess, so that onSuccess knows what
            // happened during the background step.
            boolean onConnectedCalled = false;
            boolean ipChanged = false;

            @Override
            protected void doInBackground() {
                // First determine whether a network connection exists.
                final boolean wasConnected = isConnected;
                // Reading the old value before overwriting it is what lets a state change be
                // detected below.
                isConnected = isConnected();

                // The IP address is only fetched while connected to a network.
                if (isConnected) {
                    final String newIpAddress = NetworkHelper.getIpAddress();
                    // Update the IP address and notify any registered
                    // Observers, but only when it has changed.
                    if (!lastReportedIpAddress.equals(newIpAddress)) {
                        lastReportedIpAddress = newIpAddress;
                        ipChanged = true;
                        // Runs on the background thread, unlike onConnectedOrIpChanged, which is
                        // called from onSuccess.
                        onIpChanged(newIpAddress);
                    }
                }
                // Update the network connection status and notify any
                // registered Observers when its state changes. Save this
                // information to the network helper too.
                if (wasConnected != isConnected) {
                    if (isConnected) {
                        onConnectedCalled = true;
                        onConnected();
                    } else onDisconnected();
                    NetworkHelper.setConnectedToNetwork(isConnected);
                }
                PrireRoLog.v(TAG, (isConnected ? "Obtained" : "Lost")
                        + " connection to " + lastReportedIpAddress);
            }

            @Override
            protected void onSuccess() {
                // If there is a new IP address, recreate the HTTP client and
                // re-fetch the directory.
                if (ipChanged) {
                    // A new HTTP client is built before the directory fetch, so the fetch uses a
                    // client created after the address change.
                    mApp.newHttpClient();
                    (new DirectoryServiceTask()).execute();
                }

                // Called at most once even when a connect and an IP change happen together.
                if (ipChanged || onConnectedCalled) {
                    onConnectedOrIpChanged();
                }
            }
        }.execute();
	}

	/**
	 * Callback invoked when {@link ConnectivityManager} broadcasts an intent
	 * announcing connectivity changes.
	 *
	 * @see BroadcastReceiver#onReceive(Context, Intent)
	 */
	@Override
	public
	void onReceive(final Context context, final Intent intent) {
		// Ignore all intents other than CONNECTIVITY_CHANGE.
		if (intent.getAction() != null
                && intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)
                && mApp.getActiveEvent() != null)
    {   // Update the connection state only while an event is active.
            // Broadcasts that arrive while no event is active are dropped, so the stored state can
            // be stale until the next broadcast after an event is active.
            updateConnectivity();
        }
	}

    /** Callback to react when network changes. */
    public static class ConnectivityChangeListener {
        public void onConnected() {}
        public void onConnectedOrIpChanged() {}
        public void onDisconnected() {}
        public void onIpChanged(String newIpAddress) {}
    }

}
