// A stand-in for GifAnimationDrawable (com.hipmob.gifanimationdrawable), which is not served: an
// AnimationDrawable whose frames are decoded from an animated GIF with the platform's Movie decoder.
package com.hipmob.gifanimationdrawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifAnimationDrawable extends AnimationDrawable {
    /** The time between two sampled frames of the GIF, in milliseconds. */
    private static final int FRAME_STEP_MS = 100;
    /** At most this many frames are kept, so a long GIF can't exhaust memory. */
    private static final int MAX_FRAMES = 100;

    private boolean decoded;
    private int width;
    private int height;

    /**
     * Decodes the GIF read from {@code is}. The frames are all decoded before the constructor
     * returns, whatever {@code inline} says; {@link #isDecoded()} tells whether any frame came out.
     */
    public GifAnimationDrawable(InputStream is, boolean inline) throws IOException {
        super();
        setOneShot(false);
        byte[] data = readAll(is);
        Movie movie = Movie.decodeByteArray(data, 0, data.length);
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        width = movie.width();
        height = movie.height();
        int duration = movie.duration();
        // The library keeps each GIF frame with its own delay; this stub samples evenly: 2500 ms
        // gives 25 frames of 100 ms, 20000 ms gives 100 of 200 ms.
        int frames = duration <= 0 ? 1 : Math.min(MAX_FRAMES, Math.max(1, duration / FRAME_STEP_MS));
        int step = duration <= 0 ? FRAME_STEP_MS : Math.max(1, duration / frames);
        for (int i = 0; i < frames; i++) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            movie.setTime(i * step);
            movie.draw(new Canvas(bitmap), 0, 0);
            BitmapDrawable frame = new BitmapDrawable(null, bitmap);
            frame.setBounds(0, 0, width, height);
            addFrame(frame, step);
        }
        decoded = true;
        selectDrawable(0);
    }

    public GifAnimationDrawable(InputStream is) throws IOException {
        this(is, false);
    }

    /** True once the GIF gave at least one frame. */
    public boolean isDecoded() {
        return decoded;
    }

    @Override
    public int getMinimumWidth() {
        return width;
    }

    @Override
    public int getMinimumHeight() {
        return height;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    /** Starts the animation when made visible, as the callers expect from setVisible(true, true). */
    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (visible && decoded && !isRunning()) {
            start();
        }
        return changed;
    }

    private static byte[] readAll(InputStream is) throws IOException {
        InputStream in = is instanceof BufferedInputStream ? is : new BufferedInputStream(is);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
