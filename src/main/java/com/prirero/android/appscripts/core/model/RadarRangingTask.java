/*
 * Wraps one call of radar.onBleDeviceRanged for a single ranged device as a VoidCallable task, so
 * the call can be handed to an executor and run later.
 */
package com.prirero.android.appscripts.core.model;

import com.prirero.android.bluetooth.RangedBleDevice;
import com.prirero.android.utils.concurrent.VoidCallable;

public final class RadarRangingTask implements VoidCallable {

    private final AsRadar radar;
    private final RangedBleDevice device;

    public RadarRangingTask(AsRadar radar, RangedBleDevice device) {
        this.radar = radar;
        this.device = device;
    }

    @Override
    public final void voidCall() {
        try {
            radar.onBleDeviceRanged(device);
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
