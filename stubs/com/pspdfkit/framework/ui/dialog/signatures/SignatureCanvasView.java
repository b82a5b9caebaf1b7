// Stand-in for the PDF SDK's SignatureCanvasView, which is not served: only the members the tree calls.
package com.pspdfkit.framework.ui.dialog.signatures;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.signatures.BiometricSignatureData;

import java.util.ArrayList;
import java.util.List;

/** The view a signature is drawn on: it records strokes, pressure and timing of the touches. */
public class SignatureCanvasView extends View {
    /** Told when drawing starts, ends, or the canvas is cleared or restored. */
    public interface SignatureCanvasListener {
        void onDrawingStarted();

        void onDrawingFinished();

        void onCanvasCleared();

        void onCanvasRestored();
    }

    /** One stroke of the signature: its points in view coordinates. */
    public static class SignatureStroke {
        @NonNull final List<PointF> points = new ArrayList<>();

        @NonNull
        public static List<PointF> getPoints(@NonNull SignatureStroke stroke) {
            return stroke.points;
        }

        public int size() {
            return points.size();
        }
    }

    /** The strokes drawn so far. */
    @NonNull public List<SignatureStroke> lines = new ArrayList<>();
    /** Scale of the strokes relative to the view. */
    public float scaleFactor = 1f;
    @ColorInt public int inkColor = Color.BLACK;
    @Nullable private SignatureCanvasListener listener;
    @NonNull private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @NonNull private final List<Float> pressurePoints = new ArrayList<>();
    @NonNull private final List<Long> timePoints = new ArrayList<>();
    private float touchRadius;

    public SignatureCanvasView(@NonNull Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(4f);
    }

    public void setListener(@Nullable SignatureCanvasListener listener) {
        this.listener = listener;
    }

    @ColorInt
    public int getInkColor() {
        return inkColor;
    }

    public void setInkColor(@ColorInt int color) {
        this.inkColor = color;
        invalidate();
    }

    /** The strokes drawn so far. */
    @NonNull
    public List<SignatureStroke> getCurrentLines() {
        return new ArrayList<>(lines);
    }

    /** Removes all strokes. */
    public void clear() {
        lines.clear();
        pressurePoints.clear();
        timePoints.clear();
        invalidate();
        if (listener != null) {
            listener.onCanvasCleared();
        }
    }

    /** Pressure, time and touch radius of the drawing, or null when nothing was drawn. */
    @Nullable
    public BiometricSignatureData getBiometricData() {
        if (pressurePoints.isEmpty()) {
            return null;
        }
        return new BiometricSignatureData.Builder()
                .setPressurePoints(pressurePoints)
                .setTimePoints(timePoints)
                .setTouchRadius(touchRadius)
                .setInputMethod(BiometricSignatureData.InputMethod.FINGER)
                .build();
    }

    /** The strokes with every point scaled by the factor. */
    @NonNull
    public static List<SignatureStroke> scaleLines(@NonNull List<SignatureStroke> lines, float factor) {
        List<SignatureStroke> scaled = new ArrayList<>(lines.size());
        for (SignatureStroke stroke : lines) {
            SignatureStroke copy = new SignatureStroke();
            for (PointF p : stroke.points) {
                copy.points.add(new PointF(p.x * factor, p.y * factor));
            }
            scaled.add(copy);
        }
        return scaled;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lines.add(new SignatureStroke());
                if (listener != null) {
                    listener.onDrawingStarted();
                }
                addPoint(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                addPoint(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                addPoint(event);
                if (listener != null) {
                    listener.onDrawingFinished();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void addPoint(@NonNull MotionEvent event) {
        if (lines.isEmpty()) {
            return;
        }
        lines.get(lines.size() - 1).points.add(new PointF(event.getX() / scaleFactor, event.getY() / scaleFactor));
        pressurePoints.add(event.getPressure());
        timePoints.add(event.getEventTime());
        touchRadius = Math.max(touchRadius, event.getTouchMajor() / 2f);
        invalidate();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(inkColor);
        for (SignatureStroke stroke : lines) {
            if (stroke.points.isEmpty()) {
                continue;
            }
            Path path = new Path();
            PointF first = stroke.points.get(0);
            path.moveTo(first.x * scaleFactor, first.y * scaleFactor);
            for (int i = 1; i < stroke.points.size(); i++) {
                PointF p = stroke.points.get(i);
                path.lineTo(p.x * scaleFactor, p.y * scaleFactor);
            }
            canvas.drawPath(path, paint);
        }
    }
}
