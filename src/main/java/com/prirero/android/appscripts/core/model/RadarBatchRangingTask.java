/*
 * Wraps one call of radar.onBeaconsRanged with a fixed device collection as a VoidCallable task,
 * so the call can be handed to an executor and run later.
 */
package com.prirero.android.appscripts.core.model;

import com.prirero.android.utils.concurrent.VoidCallable;

import java.util.Collection;

public final class RadarBatchRangingTask implements VoidCallable {

    private final AsRadar radar;
    @SuppressWarnings("rawtypes")
    private final Collection devices;

    public RadarBatchRangingTask(AsRadar radar, Collection devices) {
        this.radar = radar;
        this.devices = devices;
    }

    @Override
    public final void voidCall() {
        try {
            radar.onBeaconsRanged(devices);
        } catch (Throwable throwable) {
            // Any throwable from the radar, checked ones included, leaves voidCall unchanged;
            // sneakyThrow always throws, so the throw keyword only satisfies the compiler.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
