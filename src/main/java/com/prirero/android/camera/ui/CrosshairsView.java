/*
 * Draws corner brackets around a square and can briefly show them in another colour. The square's
 * size comes from the canvas height on first draw. A dash pattern turns the stroked rectangle into
 * four corner marks. colorize changes the stroke colour and posts a delayed message; the handler
 * then sets the colour back to white and redraws.
 */
package com.prirero.android.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.prirero.android.helpers.DeviceHelper;

import java.util.concurrent.TimeUnit;

public class CrosshairsView extends View {

    /**
     * Static, so every instance reads and writes one shared size; each instance sets it on its
     * first draw.
     */
    private static int mCrosshairsSize;
    private final int mDefaultCrosshairsColor = Color.WHITE;
    private Paint mCubePaint;
    private boolean mCubeSizeCalculated;
    private Handler mResetCollorHandler;

    public CrosshairsView(Context context) {
        super(context);
        initialize();
    }

    public CrosshairsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public CrosshairsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private static DashPathEffect getCrosshairsDashes(int crosshatchesSize) {
        // With a size of 400, quarter is 100, giving dashes of 100, 200, 200, 200 and so on with
        // gaps of 200. Walking the outline from the top-left corner, this leaves a 100-pixel arm
        // on each side of every corner.
        int quarter = crosshatchesSize / 4;
        return new DashPathEffect(new float[]{
                quarter, crosshatchesSize - quarter * 2,
                quarter * 2, crosshatchesSize - quarter * 2,
                quarter * 2, crosshatchesSize - quarter * 2,
                quarter * 2, crosshatchesSize - quarter * 2}, 0);
    }

    private void initialize() {
        mCubePaint = new Paint();
        mCubePaint.setStyle(Paint.Style.STROKE);
        mCubePaint.setStrokeWidth(DeviceHelper.toDensity(5.0f));
        mCubePaint.setColor(mDefaultCrosshairsColor);

        // Created on the constructing thread, so the reset runs on that thread's looper.
        mResetCollorHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (mCubePaint != null) {
                    mCubePaint.setColor(mDefaultCrosshairsColor);
                }
                invalidate();
            }
        };
    }

    public void colorize(Integer color, long seconds) {
        mCubePaint.setColor(color);
        invalidate();
        // A duration of zero posts the reset right away, and it runs on the handler's next turn.
        mResetCollorHandler.sendEmptyMessageDelayed(0, TimeUnit.SECONDS.toMillis(seconds));
    }

    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        if (!mCubeSizeCalculated) {
            mCrosshairsSize = canvas.getHeight();
            mCubePaint.setPathEffect(getCrosshairsDashes(mCrosshairsSize));
            mCubeSizeCalculated = true;
        }
        // Only the height is used, so on a canvas wider than it is tall the square covers the left
        // part only.
        canvas.drawRect(0, 0, mCrosshairsSize, mCrosshairsSize, mCubePaint);
    }

}
