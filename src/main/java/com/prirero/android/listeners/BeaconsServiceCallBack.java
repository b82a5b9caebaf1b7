package com.prirero.android.listeners;

/**
 * Told once the beacons dispatcher service is bound and ready.
 */
public interface BeaconsServiceCallBack {
    /**
     * Takes no arguments. It only signals that the service is ready.
     */
    void onServiceConnected();
}
