/*
 * Draws a bar per item, with heights proportional to each item's absolute value. show waits for
 * layout, builds one hidden bar per item with its colour and width, and then calls animateBars.
 * animateBars adds the bars and grows each one from 0 to its target height, starting each a little
 * later than the one before. The bars list and chartables are matched by index.
 */
package com.prirero.android.ui.views.voting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.VotingHelper;
import com.prirero.android.models.voting.Chartable;

import java.util.ArrayList;
import java.util.List;

public class BarChart extends LinearLayout implements Chart {

  private List<? extends Chartable> chartables;
  private List<View> bars = new ArrayList<>();

  public BarChart(Context context) {
    super(context);
  }

  public BarChart(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BarChart(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  private void animateBars() {
    // The largest absolute value is the full-height reference.
    final int maxAbsVote = VotingHelper.findMaxAbsoluteValue(chartables);
    final Interpolator interpolator = new DecelerateInterpolator();

    for (int i = 0; i < bars.size(); i++) {
      final View bar = bars.get(i);

      // Removes the bar from any earlier parent so that addView does not fail.
      if (bar.getParent() != null) {
        ((ViewGroup) bar.getParent()).removeView(bar);
      }

      addView(bar);

      // Multiplies before dividing to keep integer precision: height 300, value 20 and max 40 give
      // 150. If the max is 0, every bar is 0.
      final int height = maxAbsVote > 0 ? (getMeasuredHeight() * chartables.get(i).getAbsoluteValue()) / maxAbsVote : 0;
      // A 2 px floor keeps zero-valued bars visible.
      final int h = Math.max(height, 2);
      final int pos = i;
      // Posted so the animation starts after the bar is attached; the start delay of pos *
      // ANIMATION_DELAY staggers the bars.
      bar.post(() -> {
        ValueAnimator sizeAnimation = ValueAnimator.ofInt(0, h);
        sizeAnimation.setInterpolator(interpolator);
        sizeAnimation.setDuration(ANIMATION_DURATION);
        sizeAnimation.setStartDelay(pos * ANIMATION_DELAY);
        sizeAnimation.addListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            // Bars stay GONE until their own animation starts, so delayed bars do not appear early
            // at their 1 px starting height.
            bar.setVisibility(VISIBLE);
          }
        });
        sizeAnimation.addUpdateListener(animation -> {
          int animatedValue = (int) animation.getAnimatedValue();
          bar.getLayoutParams().height = animatedValue;
          bar.requestLayout();
        });
        sizeAnimation.start();
      });
    }
  }

  @Override
  public void show(@NonNull List<? extends Chartable> chartables) {
    // With fewer than two items nothing changes and any earlier chart stays on screen.
    if (chartables.size() > 1) {
      // Posted so that the measured width is known.
      post(() -> {
        this.chartables = chartables;
        removeAllViews();
        bars.clear();
        // The width is split into 3n - 1 units: 2 for each bar and 1 for each gap. For example, 3
        // bars at width 800 give 100 px units, so each bar is 200 px wide with 100 px gaps.
        final int barWidth = getMeasuredWidth() / (this.chartables.size() * 3 - 1);

        for (int i = 0; i < this.chartables.size(); i++) {
          Chartable vote = this.chartables.get(i);

          final View bar = new View(getContext());

          int color;
          // Colours that cannot be parsed fall back to the theme's primary colour.
          try {
            color = Color.parseColor(vote.getColor());
          } catch (IllegalArgumentException e) {
            color = Themer.getColorPrimary();
          }
          bar.setBackgroundColor(color);
          final LinearLayout.LayoutParams params = new LayoutParams(barWidth * 2, 1);
          params.gravity = Gravity.BOTTOM;
          if (i != 0) {
            params.leftMargin = barWidth;
          }
          bar.setLayoutParams(params);
          bar.setVisibility(View.GONE);
          bars.add(bar);
        }

        animateBars();
      });
    }
  }
}
