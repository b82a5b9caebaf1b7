package com.prirero.android.listeners;

/**
 * Told once the replication service is bound and ready.
 */
public interface ReplicationServicesCallBack {
    /**
     * Takes no arguments. It only signals that the service is ready.
     */
    void onServiceConnected();
}
