/*
 * Thin wrappers over SiliCompressor that check their arguments and compress a video file into a
 * destination directory. They return the library's result string, or an empty string when it
 * reports a URISyntaxException.
 */
package com.prirero.android.helpers;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.iceteck.silicompressorr.SiliCompressor;

import java.net.URISyntaxException;

import timber.log.Timber;

public class CompressionHelper {

    private static int DEFAULT_VIDEO_COMPRESSION_BITRATE = 1600000; // 1.6 Mbit/s.

    public static String compressVideo(@NonNull Context pContext, @NonNull String pVideoFilePath, @NonNull String pDestinationDir) {
        // Each check throws NullPointerException with the given message before any compression
        // starts.
        Preconditions.checkNotNull(pContext, "Context is NULL!");
        Preconditions.checkNotNull(pVideoFilePath, "VideoFilePath is NULL!");
        Preconditions.checkNotNull(pDestinationDir, "DestinationDir is NULL!");

        try {
            return SiliCompressor.with(pContext).compressVideo(pVideoFilePath, pDestinationDir);
        } catch (URISyntaxException pE) {
            Timber.w(pE);
            // An empty path tells the caller compression failed; the exception is only logged.
            return "";
        }
    }

    // Compresses the video to 50% of the given frame width and height.
    public static String compressVideo(@NonNull Context pContext, @NonNull String pVideoFilePath, @NonNull String pDestinationDir,
                                       int pFrameWidth, int pFrameHeight) {
        Preconditions.checkNotNull(pContext, "Context is NULL!");
        Preconditions.checkNotNull(pVideoFilePath, "VideoFilePath is NULL!");
        Preconditions.checkNotNull(pDestinationDir, "DestinationDir is NULL!");

        try {
            // Integer halving drops odd pixels, so 1281 by 721 becomes 640 by 360, and the same
            // fixed bitrate applies to every call.
            return SiliCompressor.with(pContext).compressVideo(pVideoFilePath, pDestinationDir, (pFrameWidth / 2),
                    (pFrameHeight / 2), DEFAULT_VIDEO_COMPRESSION_BITRATE);
        } catch (URISyntaxException pE) {
            Timber.w(pE);
            return "";
        }
    }
}
