package com.prirero.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Blurs what a view shows, for the frosted background behind the lock screens.
 *
 * The view is drawn into a bitmap scaled down by the given factor (fewer pixels, and the scaling
 * already softens it), then blurred in place with a box blur run three times in each direction,
 * which comes close to a gaussian blur of the same radius.
 */
public class BlurKit {

    private static final int MAX_RADIUS = 25;
    private static final int PASSES = 3;

    private static BlurKit instance;

    private BlurKit() {
    }

    /**
     * Must run before {@link #getInstance()}; later calls keep the instance already made.
     */
    public static synchronized void init(@NonNull Context context) {
        // The context is not used; init only creates the instance.
        if (instance == null) {
            instance = new BlurKit();
        }
    }

    public static synchronized BlurKit getInstance() {
        if (instance == null) {
            throw new IllegalStateException("BlurKit is not initialized, call BlurKit.init(context) first");
        }
        return instance;
    }

    /**
     * @param src             the view to blur; it must be laid out
     * @param radius          blur radius in pixels of the scaled bitmap, 1 to 25
     * @param downscaleFactor size of the bitmap relative to the view, above 0 and up to 1
     * @return a new, blurred bitmap of the view
     * @throws IllegalArgumentException when there is no view, it has no size yet, or a parameter is
     *                                  out of range
     */
    public Bitmap fastBlur(View src, int radius, float downscaleFactor) {
        Bitmap bitmap = getBitmapForView(src, downscaleFactor);
        return blur(bitmap, radius);
    }

    /**
     * Blurs the given mutable bitmap in place and returns it.
     */
    public Bitmap blur(Bitmap bitmap, int radius) {
        if (radius < 1 || radius > MAX_RADIUS) {
            throw new IllegalArgumentException("Blur radius must be between 1 and " + MAX_RADIUS + ": " + radius);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Two int arrays the size of the scaled bitmap. For example, a 1080x1920 view at factor
        // 0.25 gives 270x480, which is 129,600 ints, about 518 KB each.
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Each pass blurs rows from pixels into buffer and then columns back into pixels, so the
        // result always ends up in pixels.
        for (int pass = 0; pass < PASSES; pass++) {
            boxBlur(pixels, buffer, width, height, radius, true);
            boxBlur(buffer, pixels, width, height, radius, false);
        }
        // setPixels needs a mutable bitmap; the one made by getBitmapForView is mutable.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private Bitmap getBitmapForView(View src, float downscaleFactor) {
        if (src == null) {
            throw new IllegalArgumentException("No view to blur");
        }
        if (downscaleFactor <= 0f || downscaleFactor > 1f) {
            throw new IllegalArgumentException("Downscale factor must be above 0 and at most 1: " + downscaleFactor);
        }
        // A view that is not laid out yet has no size, and createBitmap rejects it.
        Bitmap bitmap = Bitmap.createBitmap(
                (int) (src.getWidth() * downscaleFactor),
                (int) (src.getHeight() * downscaleFactor),
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(bitmap);
        Matrix matrix = new Matrix();
        // Scales the drawing so that the whole view fits into the smaller bitmap.
        matrix.preScale(downscaleFactor, downscaleFactor);
        canvas.setMatrix(matrix);
        src.draw(canvas);
        return bitmap;
    }

    /**
     * One box blur pass along rows (horizontal) or columns, with a sliding sum per channel; pixels
     * past the edges repeat the edge pixel.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        // For example, radius 2 averages 5 pixels: the pixel itself and 2 on each side.
        int window = radius * 2 + 1;

        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * width : line;
            int a = 0;
            int r = 0;
            int g = 0;
            int b = 0;
            // Fills the first window, centred on pixel 0; indices before 0 repeat pixel 0.
            for (int i = -radius; i <= radius; i++) {
                int pixel = in[start + clamp(i, length) * step];
                // Uses >>> so that an alpha above 127 does not come out negative through sign
                // extension.
                a += pixel >>> 24;
                r += (pixel >> 16) & 0xff;
                g += (pixel >> 8) & 0xff;
                b += pixel & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Integer division rounds each channel down. Each sum is at most 255 * 51 = 13005,
                // so neither it nor the shifted result overflows.
                out[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);

                // Moves the window one pixel on: pixel i - radius drops out and i + radius + 1
                // comes in, ready for the next output.
                int leaving = in[start + clamp(i - radius, length) * step];
                int entering = in[start + clamp(i + radius + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
