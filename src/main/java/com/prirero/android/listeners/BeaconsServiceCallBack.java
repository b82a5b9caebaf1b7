package com.prirero.android.listeners;

/**
 * One-shot callback for the moment the beacons dispatcher service is bound; ServiceManager calls
 * it at once when the service is already connected.
 */
public interface BeaconsServiceCallBack {

    void onServiceConnected();
}
