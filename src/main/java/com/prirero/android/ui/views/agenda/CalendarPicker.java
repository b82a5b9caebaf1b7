/*
 * Shows a horizontal, scrollable strip of days and reports which enabled day the user taps.
 * Tapping does not move the highlight itself: the click handler only calls Callbacks.onDayPicked,
 * and the caller then moves the highlight through updateSelectedPosition, which rebinds the old
 * and new rows and scrolls the new one to the centre. setDays must be called first, because it
 * creates the layout manager and adapter that scrolling and the update rely on.
 */
package com.prirero.android.ui.views.agenda;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirero.android.R;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.agenda.DayInfo;

import java.util.List;

public class CalendarPicker extends RecyclerView {

  /**
   * Index into days of the highlighted row; it starts at 0 and changes only in
   * updateSelectedPosition.
   */
  private int selectedDayPosition;
  private Callbacks listener;
  private List<DayInfo> days;
  private LinearLayoutManager linearLayoutManager;

  public CalendarPicker(@NonNull Context context) {
    super(context);
    init(context, null, 0);
  }

  public CalendarPicker(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs, 0);
  }

  public CalendarPicker(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs, defStyleAttr);
  }

  /**
   * Item change and move animations are cut to 100 ms so that moving the highlight between rows
   * redraws quickly.
   */
  private void init(Context context, AttributeSet attrs, int defStyle) {
    setBackgroundColor(context.getResources().getColor(android.R.color.white));

    getItemAnimator().setChangeDuration(100);
    getItemAnimator().setMoveDuration(100);
  }

  /**
   * Centres the selected row: offset = half the measured width minus half an item width, e.g.
   * width 1080 and item width 120 give 540 - 60 = 480. Before setDays there is no layout manager,
   * so nothing happens.
   */
  public void scrollToSelectedPosition() {
    if (null != linearLayoutManager) {
      final int itemWidth = getResources().getDimensionPixelSize(R.dimen.calendar_item_width);
      final int calendarCenter = getMeasuredWidth() / 2;
      final int itemOffset = calendarCenter - (itemWidth / 2);
      linearLayoutManager.scrollToPositionWithOffset(selectedDayPosition, itemOffset);
    }
  }

  /**
   * Each call builds a new layout manager and adapter, so every row is rebound;
   * selectedDayPosition is kept as it was.
   */
  public void setDays(List<DayInfo> days) {
    this.days = days;

    linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    setLayoutManager(linearLayoutManager);
    setAdapter(new CalendarViewAdapter(v -> {
      // The position is worked out when the click happens, so rows that are recycled to other days
      // still report the right index.
      final int pos = getChildLayoutPosition(v);
      if (pos == selectedDayPosition) {
        // User clicked on the current day
        return;
      }

      final DayInfo dayInfo = days.get(pos);
      // Disabled rows are also made non-clickable when bound; this check stops a pick from any
      // click that still arrives.
      if (!dayInfo.isEnabled()) {
        return;
      }

      if (listener != null) {
        listener.onDayPicked(pos);
      }
    }));
  }

  public void setListener(Callbacks listener) {
    this.listener = listener;
  }

  /**
   * The old index must be notified before the field is overwritten, otherwise the previous row is
   * never rebound and keeps its highlight. Both rows bind later and read the new field value.
   */
  public void updateSelectedPosition(int newPosition) {
    getAdapter().notifyItemChanged(selectedDayPosition);
    selectedDayPosition = newPosition;
    getAdapter().notifyItemChanged(selectedDayPosition);
    scrollToSelectedPosition();
  }

  public interface Callbacks {
    void onDayPicked(int position);
  }

  public class CalendarViewAdapter extends RecyclerView.Adapter<CalendarViewAdapter.DayViewHolder> {

    private View.OnClickListener clickListener;

    public CalendarViewAdapter(View.OnClickListener clickListener) {
      this.clickListener = clickListener;
    }

    /**
     * A TextView gets primary-coloured text when selected and black text otherwise; any other view
     * gets a primary or transparent background. Disabled views are dimmed to 0.38 alpha. Null
     * views are skipped.
     */
    private void setSelectionColors(boolean enabled, boolean selected, @NonNull View... views) {
      for (View view : views) {
        if (view != null) {
          if (view instanceof TextView) {
            ((TextView) view).setTextColor(selected ? Themer.getColorPrimary() : getContext().getResources().getColor(android.R.color.black));
          } else {
            view.setBackgroundColor(selected ? Themer.getColorPrimary() : getContext().getResources().getColor(android.R.color.transparent));
          }
          view.setAlpha(enabled ? 1.0f : 0.38f);
        }
      }
    }

    @Override
    public int getItemCount() {
      // Before setDays there are no days, so the list shows zero rows.
      return days == null ? 0 : days.size();
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, int position) {
      final DayInfo day = days.get(position);

      holder.itemView.setContentDescription(day.getAccessibilityText());
      holder.tvDay.setText(String.valueOf(day.getDate()));
      holder.tvDayOfWeek.setText(day.getDayOfWeek());

      setSelectionColors(day.isEnabled(),
        selectedDayPosition == position,
        holder.tvDay, holder.tvDayOfWeek,
        holder.selection);
      holder.itemView.setClickable(day.isEnabled());
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Every row shares the picker's single click listener.
      final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_calendar_day, parent, false);
      view.setOnClickListener(clickListener);
      return new DayViewHolder(view);
    }

    /**
     * Looks up the row's subviews once, so binding does not search the view tree each time.
     */
    public class DayViewHolder extends RecyclerView.ViewHolder {

      private TextView tvDay, tvDayOfWeek;
      private View selection;

      public DayViewHolder(View itemView) {
        super(itemView);
        tvDay = itemView.findViewById(R.id.day);
        tvDayOfWeek = itemView.findViewById(R.id.dayOfWeek);
        selection = itemView.findViewById(R.id.selection);
      }
    }
  }

}
