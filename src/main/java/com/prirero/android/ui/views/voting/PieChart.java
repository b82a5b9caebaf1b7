package com.prirero.android.ui.views.voting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.prirero.android.helpers.Themer;
import com.prirero.android.models.voting.Chartable;

import java.util.List;

/**
 * Donut chart drawn as stacked full-size PieSlice views, one per chartable, each fading in on a
 * stagger.
 */
public class PieChart extends RelativeLayout implements Chart {

  /**
   * The inner hole is inset by this fraction of the radius on each side, so the ring is 75% of the
   * radius thick.
   */
  public static final float SLICE_FILL_PERCENTAGE = 0.75f;

  private List<? extends Chartable> chartables;
  // sliceData[i][0] - slice sweep angle
  // sliceData[i][1] - slice start angle
  // sliceData[i][2] - slice color
  private float[][] sliceData;

  /**
   * 2 dp in pixels; it is used both as the border width and to inset the slice frame.
   */
  private final float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
  private Paint slicePaint;
  private Paint borderPaint;
  private Paint innerPaint;
  private RectF slices;
  private RectF innerRadius;

  private int backgroundColor = Color.WHITE;

  public PieChart(Context context) {
    super(context);
    init();
  }

  /**
   * The background color must be set before init, because init copies it into the border and hole
   * paints.
   */
  public PieChart(Context context, int color) {
    super(context);
    this.backgroundColor = color;
    init();
  }

  public PieChart(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public PieChart(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  /**
   * Start angles run clockwise from 0 and sum to 360; e.g. values 1 and 3 give sweeps 90 and 270
   * starting at 0 and 90. A zero total divides by zero and yields non-finite angles.
   */
  private float[][] getSliceData() {
    final float[][] sliceData = new float[chartables.size()][3];
    float totalVotes = 0;
    for (Chartable chartable : this.chartables) {
      totalVotes += chartable.getAbsoluteValue();
    }
    float currentAngle = 0;
    for (int i = 0; i < sliceData.length; i++) {
      // Calculates slice sweep angle based on its absolute value
      float newSliceAngle = ((float) chartables.get(i).getAbsoluteValue() / totalVotes) * 360f;
      sliceData[i][0] = newSliceAngle;
      sliceData[i][1] = currentAngle;
      int color;
      try {
        color = Color.parseColor(chartables.get(i).getColor());
      } catch (IllegalArgumentException e) {
        color = Themer.getColorPrimary();
      }
      sliceData[i][2] = color;
      currentAngle = currentAngle + newSliceAngle;
    }

    return sliceData;
  }

  private void init() {
    slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    slicePaint.setStyle(Paint.Style.FILL);
    slicePaint.setStrokeWidth(strokeWidth);

    borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setStrokeWidth(strokeWidth);
    borderPaint.setColor(backgroundColor);

    innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    innerPaint.setColor(backgroundColor);
  }

  @Override
  public void show(@NonNull List<? extends Chartable> chartables) {
    if (null == chartables || chartables.size() <= 1) {
      // Don't show chart if chartables has less than 2 values
      return;
    }

    removeAllViews();

    // Posted so measured size is available; chartables is stored only inside the post.
    post(() -> {
      this.chartables = chartables;

      // Uses the smaller side so the pie is a circle that fits inside the view.
      final int dim = getMeasuredWidth() < getMeasuredHeight() ? getMeasuredWidth() : getMeasuredHeight();
      final int radius = dim / 2;

      // - RectF slices is the rectangle in which the pie slices are drawn, inset by half the stroke width
      //   so the border stroke isn't cut off
      // - RectF innerRadius is a rectangle inside RectF slices, used to paint the inner "hole"
      // - Paint slicePaint is used to fill the slices
      // - Paint innerPaint is used to paint the inner "hole"
      // - Paint borderPaint is used to draw a border in the background color between slices
      slices = new RectF(
        strokeWidth / 2,
        strokeWidth / 2,
        dim - strokeWidth / 2,
        dim - strokeWidth / 2);
      final float insetSize = radius * SLICE_FILL_PERCENTAGE;
      innerRadius = new RectF(
        slices.left + insetSize,
        slices.top + insetSize,
        slices.right - insetSize,
        slices.bottom - insetSize);

      sliceData = getSliceData();

      final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dim, dim);
      // -1 is RelativeLayout.TRUE, centering each square slice view.
      params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

      for (int i = 0; i < sliceData.length; i++) {
        slicePaint.setColor((int) sliceData[i][2]);
        // Minus 90 moves the first slice to start at 12 o'clock. Each slice gets its own Paint
        // copy because slicePaint is recolored in every iteration.
        final PieSlice pieSlice = new PieSlice(getContext(), sliceData[i][1] - 90, sliceData[i][0], slices, new Paint(slicePaint), innerRadius, borderPaint, innerPaint);
        pieSlice.setLayoutParams(params);
        pieSlice.setAlpha(0f);
        addView(pieSlice);
        pieSlice.animate()
          .alpha(1f)
          .setDuration(ANIMATION_DURATION)
          .setStartDelay(i * ANIMATION_DELAY);
      }
    });
  }

  /**
   * A single wedge; every slice covers the whole square and draws only its own arc.
   */
  private class PieSlice extends View {
    private final float startAngle;
    private final float sweep;
    private final RectF frame;
    private final Paint slicePaint;
    private final RectF innerRadius;
    private final Paint borderPaint;
    private final Paint clipPaint;

    public PieSlice(Context context, float startAngle, float sweep, RectF frame, Paint slicePaint, RectF innerRadius, Paint borderPaint, Paint clipPaint) {
      super(context);
      this.startAngle = startAngle;
      this.sweep = sweep;
      this.frame = frame;
      this.slicePaint = slicePaint;
      this.innerRadius = innerRadius;
      this.borderPaint = borderPaint;
      this.clipPaint = clipPaint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      // Draw the filled slice, then its border, then paint the inner hole over the center
      canvas.drawArc(frame, startAngle, sweep, true, slicePaint);
      canvas.drawArc(frame, startAngle, sweep, true, borderPaint);
      // The hole arc is widened by one degree backwards so it also covers the border seam at the
      // slice's start edge.
      canvas.drawArc(innerRadius, startAngle - 1, sweep + 1, true, clipPaint);
    }
  }
}
