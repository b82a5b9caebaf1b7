// A stand-in for SiliCompressor (com.iceteck.silicompressorr), which is not served. Video
// re-encoding is an engine this stand-in does not have: "compressing" copies the video unchanged
// into the destination directory and returns the copy's path, so the callers' flow runs as before.
package com.iceteck.silicompressorr;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SiliCompressor {
    private static final String TAG = "SiliCompressor";
    private static volatile SiliCompressor singleton;

    private final Context context;

    private SiliCompressor(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static SiliCompressor with(Context context) {
        if (singleton == null) {
            synchronized (SiliCompressor.class) {
                if (singleton == null) {
                    singleton = new SiliCompressor(context);
                }
            }
        }
        return singleton;
    }

    /**
     * "Compresses" the video at {@code videoFilePath} into {@code destinationDir} and returns the
     * path of the result, or an empty string when the source can't be read.
     *
     * @throws URISyntaxException when the source path is empty
     */
    public String compressVideo(String videoFilePath, String destinationDir) throws URISyntaxException {
        return compressVideo(videoFilePath, destinationDir, 0, 0, 0);
    }

    /**
     * As {@link #compressVideo(String, String)}; the wanted frame size and bit rate would drive the
     * re-encoding, which this stand-in does not do.
     */
    public String compressVideo(String videoFilePath, String destinationDir, int outWidth, int outHeight,
                                int bitrate) throws URISyntaxException {
        if (videoFilePath == null || videoFilePath.isEmpty()) {
            throw new URISyntaxException(String.valueOf(videoFilePath), "Empty video path");
        }
        File source = new File(videoFilePath);
        File dir = new File(destinationDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.e(TAG, "Unable to create " + dir);
            return "";
        }
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File target = new File(dir, "VIDEO_" + stamp + ".mp4");
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.e(TAG, "Unable to compress " + videoFilePath, e);
            return "";
        }
        return target.getAbsolutePath();
    }
}
