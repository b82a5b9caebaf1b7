/*
 * Draws a dimmed frame around a centered window of a given width:height ratio, leaves the window
 * itself unpainted, and records where that window falls within a camera preview. A caller passes
 * the ratio, padding, color and preview size through setCrosshairsSize, which stores them and
 * schedules a redraw on the main thread. onDraw then sizes the window, paints four bands around it
 * and stores the crop rectangle that getCroppingCoordinates returns.
 */
package com.prirero.android.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.utils.PrireRoLog;

import java.util.Arrays;
import java.util.Iterator;

public class PaxCrosshairsView extends View {

    private final String mDefaultCrosshairsColor = "#99000000";

    private int mHorizontalPadding;
    private int mVerticalPadding;
    /**
     * Ratio text such as "4x3"; while it is null, onDraw paints nothing and the crop rectangle is
     * not updated.
     */
    private String mImageRatio;
    private String mBackgroundColor;

    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;

    private Paint mCubePaintTop;
    private Paint mCubePaintBottom;
    private Paint mCubePaintLeft;
    private Paint mCubePaintRight;

    /**
     * Window position in preview pixels; null until onDraw has run with a ratio set.
     */
    private Rect mCroppingCoordinates;

    /**
     * Holds the last canvas handed to onDraw.
     */
    public Canvas canvas;

    public PaxCrosshairsView(final Context context) {
        super(context);
        initialize();
    }

    public PaxCrosshairsView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public PaxCrosshairsView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Builds the four band paints, one per side; onDraw recolors all of them on each draw before
     * using them.
     */
    private void initialize() {
        mCubePaintTop = new Paint();
        mCubePaintTop.setStyle(Paint.Style.FILL);
        mCubePaintTop.setStrokeWidth(DeviceHelper.toDensity(1));
        mCubePaintTop.setColor(Color.parseColor(mDefaultCrosshairsColor));

        mCubePaintBottom = new Paint();
        mCubePaintBottom.setStyle(Paint.Style.FILL);
        mCubePaintBottom.setStrokeWidth(DeviceHelper.toDensity(1));
        mCubePaintBottom.setColor(Color.parseColor(mDefaultCrosshairsColor));

        mCubePaintLeft = new Paint();
        mCubePaintLeft.setStyle(Paint.Style.FILL);
        mCubePaintLeft.setStrokeWidth(DeviceHelper.toDensity(1));
        mCubePaintLeft.setColor(Color.parseColor(mDefaultCrosshairsColor));

        mCubePaintRight = new Paint();
        mCubePaintRight.setStyle(Paint.Style.FILL);
        mCubePaintRight.setStrokeWidth(DeviceHelper.toDensity(1));
        mCubePaintRight.setColor(Color.parseColor(mDefaultCrosshairsColor));
    }

    public Rect getCroppingCoordinates() {
        return mCroppingCoordinates;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0x00000000);
        this.canvas = canvas;

        if (mImageRatio != null) {
            if (mBackgroundColor == null) {
                // Stored back into the field, so this default stays for later draws until
                // setCrosshairsSize replaces it.
                mBackgroundColor = "rgba(0,0,0,0.9)";
            }

            int backgroundColor = ThemeHelper.getInstance().parseColor(mBackgroundColor);
            mCubePaintTop.setColor(backgroundColor);
            mCubePaintBottom.setColor(backgroundColor);
            mCubePaintLeft.setColor(backgroundColor);
            mCubePaintRight.setColor(backgroundColor);

            Iterable<String> ratios = Arrays.asList(mImageRatio.split("x"));
            Iterator<String> ratiosIterator = ratios.iterator();

            int ratioHorizontal = 1;
            int ratioVertical = 1;
            try {
                // With input "16" the second next() throws, the catch logs it, and the ratio stays
                // 16:1 because ratioHorizontal was already assigned before the throw.
                if (ratiosIterator.hasNext()) {
                    ratioHorizontal = CouchTyper.toInt(ratiosIterator.next(), 1);
                    ratioVertical = CouchTyper.toInt(ratiosIterator.next(), 1);
                    // ratios may not be zero!
                    if (ratioHorizontal == 0 || ratioVertical == 0) {
                        ratioHorizontal = 1; // adjusting ratio to 1:1
                        ratioVertical = 1; // adjusting ratio to 1:1
                    }
                }
            } catch (Exception e) {
                PrireRoLog.e(PaxCrosshairsView.class.getSimpleName(), "Unable to parse ratio" + e);
            }

            // The usable width and height left after removing the padding on both sides; the
            // padding is converted from density units to pixels first.
            int usableWidth = canvas.getWidth() - ((int) DeviceHelper.fromDensity(mHorizontalPadding) * 2);
            int usableHeight = canvas.getHeight() - ((int) DeviceHelper.fromDensity(mVerticalPadding) * 2);

            // Integer division gives the largest whole unit per ratio step on each axis, e.g. 1080
            // px wide at 4x3 gives 270.
            int maxHorizontalCrosshairsSize = usableWidth / ratioHorizontal;
            int maxVerticalCrosshairsSize = usableHeight / ratioVertical;

            // The smaller unit wins so the window fits on both axes. With a 1080x1920 canvas,
            // padding that converts to 0 px and "4x3", the units are 270 and 640, so 270 is used,
            // giving a 1080x810 window at left 0 and top (1920-810)/2 = 555.
            float sizeMultiplier = maxHorizontalCrosshairsSize < maxVerticalCrosshairsSize ? maxHorizontalCrosshairsSize : maxVerticalCrosshairsSize;

            int resultCrosshairsWidth = Math.round(sizeMultiplier * ratioHorizontal);
            int resultCrosshairsHeight = Math.round(sizeMultiplier * ratioVertical);
            int leftCorner = ((usableWidth - resultCrosshairsWidth) / 2) + (int) DeviceHelper.fromDensity(mHorizontalPadding);
            int topCorner = ((usableHeight - resultCrosshairsHeight) / 2) + (int) DeviceHelper.fromDensity(mVerticalPadding);

            //Top
            canvas.drawRect(0, 0, canvas.getWidth(), topCorner, mCubePaintTop);
            //Bottom
            canvas.drawRect(0, topCorner + resultCrosshairsHeight, canvas.getWidth(), canvas.getHeight(), mCubePaintBottom);
            //Left
            canvas.drawRect(0, topCorner, leftCorner, topCorner + resultCrosshairsHeight, mCubePaintLeft);
            //Right
            canvas.drawRect(leftCorner + resultCrosshairsWidth, topCorner, canvas.getWidth(), topCorner + resultCrosshairsHeight, mCubePaintRight);

            //coordinates for cropping
            int croppingX = leftCorner - ((canvas.getWidth() - mPreviewWidth) / 2);
            // Shifts the window from view coordinates to preview coordinates, taking the preview
            // as centered in the view; a 1080x1440 preview in the example above gives croppingY =
            // 555 - 240 = 315 and a crop of (0, 315, 1080, 1125).
            int croppingY = topCorner - ((canvas.getHeight() - mPreviewHeight) / 2);
            mCroppingCoordinates = new Rect(
                    croppingX,
                    croppingY,
                    croppingX + resultCrosshairsWidth,
                    croppingY + resultCrosshairsHeight
            );
        }
    }

    /**
     * May be called from any thread, because the redraw is posted to the main looper instead of
     * invalidating directly.
     */
    public void setCrosshairsSize(String crosshairsRatio, int
            crosshairsHorizontalPadding, int crosshairsVerticalPadding, String
                                          backgroundColor, int previewWidth, int previewHeight) {
        mImageRatio = crosshairsRatio;
        mHorizontalPadding = crosshairsHorizontalPadding;
        mVerticalPadding = crosshairsVerticalPadding;
        mBackgroundColor = backgroundColor;
        mPreviewWidth = previewWidth;
        mPreviewHeight = previewHeight;

        // invalidate on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }
}
