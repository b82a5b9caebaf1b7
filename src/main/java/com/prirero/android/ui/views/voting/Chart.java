/*
 * Shared contract for vote charts, with the animation length and the delay between items, in
 * milliseconds.
 */
package com.prirero.android.ui.views.voting;

import androidx.annotation.NonNull;

import com.prirero.android.models.voting.Chartable;

import java.util.List;

public interface Chart {
  int ANIMATION_DURATION = 400;
  int ANIMATION_DELAY = 40;

  void show(@NonNull List<? extends Chartable> chartables);
}
