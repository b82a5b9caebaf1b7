/*
 * Reports free storage space and picks a cache directory depending on whether external storage is
 * mounted. Both space methods multiply available blocks by block size in long arithmetic before
 * dividing down to whole megabytes.
 */
package com.prirero.android.helpers;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public final class ExternalStorageHelper {

    private ExternalStorageHelper() {
    }

    public static long availableSpaceOnExternalStorage() {
        final long MEGA_SHIFT = 20;
        android.os.StatFs stat = new android.os.StatFs(Environment.getExternalStorageDirectory().getPath());
        // Casting to long avoids int overflow: 1,000,000 blocks of 4096 bytes is 4,096,000,000
        // bytes.
        final long bytes = (long) stat.getBlockSize() * stat.getAvailableBlocks();
        // Shifting by 20 divides by 1,048,576 and rounds down, so 4,096,000,000 gives 3906.
        return bytes >> MEGA_SHIFT;
    }

    public static File getCacheDir(Context context) {
        // Falls back to the internal cache when external storage is not mounted.
        if (isExternalStorageMounted()) {
            return getExternalCacheDir(context);
        } else {
            return getInternalCacheDir(context);
        }
    }

    private static File getExternalCacheDir(Context context) {
        return context.getExternalCacheDir();
    }

    @SuppressWarnings("deprecation")
    public static int getFreeMemory() {
        String path;
        if (isExternalStorageMounted()) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            // When external storage is not mounted, the system root partition is measured instead.
            path = Environment.getRootDirectory().getAbsolutePath();
        }

        StatFs stat = new StatFs(path);
        // Uses the same megabyte unit as availableSpaceOnExternalStorage, narrowed to int.
        return (int) ((long) stat.getAvailableBlocks() * stat.getBlockSize() / 1048576);
    }

    private static File getInternalCacheDir(Context context) {
        return context.getCacheDir();
    }

    /**
     * requiredMb is compared in megabytes of external storage only.
     */
    public static boolean hasAvailableExternalMb(long requiredMb) {
        return availableSpaceOnExternalStorage() >= requiredMb;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
