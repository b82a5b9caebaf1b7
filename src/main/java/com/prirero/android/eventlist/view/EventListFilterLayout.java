/*
 * Horizontal row of filter chips that lets the user pick one event-list filter at a time.
 * Construction runs init, which builds a themed text colour list, adds one TextView per FilterType
 * in a fixed order, hides the TESTING chip and selects ALL. Each chip carries its FilterType as
 * its view tag. The shared click listener compares that tag with currentSelection, refreshes every
 * chip's selected state and then notifies the Callbacks listener. The view's selected state drives
 * both the text colour list and each chip's background selector.
 */
package com.prirero.android.eventlist.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.prirero.android.R;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.utils.ScreenUtils;

import java.util.ArrayList;

public class EventListFilterLayout extends LinearLayout {

	public static final String ALL_I18N = "eventslist.filters.all";
	public static final String FUTURE_I18N = "eventslist.filters.future";
	public static final String ONGOING_I18N = "eventslist.filters.ongoing";
	public static final String PAST_I18N = "eventslist.filters.past";
	public static final String TESTING_I18N = "eventslist.filters.testing";

	public static final int SELECTOR_FADE_DURATION = 200;
	public static final int BUTTON_MARGIN_END = 10;
	public static final float BUTTON_TEXT_SIZE = 14;
	public static final float BUTTON_ELEVATION = 0;

	/**
	 * Shared by all instances; turns the translation keys into chip labels.
	 */
	private static TrHelper trHelper = TrHelper.getInstance();

	public interface Callbacks {
		void onFilterChanged(FilterType newFilterType);
	}

	public enum FilterType {
		ALL,
		TESTING,
		ONGOING,
		FUTURE,
		PAST,
	}

	/**
	 * Filter whose chip is shown selected; starts as ALL and afterwards changes only through a
	 * chip click.
	 */
	private FilterType currentSelection;
	private ArrayList<TextView> buttons;
	private Callbacks listener;
	private ColorStateList textColorStates;
	private FilterButtonClickListener clickListener = new FilterButtonClickListener();

	public EventListFilterLayout(Context context) {
		super(context);
		init(context, null, 0);
	}

	public EventListFilterLayout(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public EventListFilterLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs, defStyleAttr);
	}

	private void addButton(FilterType filterType, String translationKey) {
		TextView filterButton = new TextView(getContext());
		filterButton.setAllCaps(false);

		String buttonText = trHelper.findWithDefaultLanguageOrUseTheEnglishFallback(translationKey);
		filterButton.setText(buttonText);
		filterButton.setContentDescription(buttonText);

		// The tag is what the click listener reads and what findViewWithTag matches; each
		// FilterType is added once, so a tag identifies one chip.
		filterButton.setTag(filterType);
		filterButton.setOnClickListener(clickListener);
		filterButton.setTextColor(textColorStates);
		// A fresh selector per chip, since a Drawable's state follows the view that shows it; one
		// shared selector would mix selection states across chips.
		filterButton.setBackground(getBackgroundSelector());

		filterButton.setElevation(BUTTON_ELEVATION);
		ViewCompat.setElevation(filterButton, BUTTON_ELEVATION);
		filterButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, BUTTON_TEXT_SIZE);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		// Spacing is a right margin of 10 dp converted to pixels, so the last chip also gets
		// trailing space.
		layoutParams.rightMargin = ScreenUtils.pxFromDp(getContext(), BUTTON_MARGIN_END);
		filterButton.setLayoutParams(layoutParams);
		addView(filterButton);

		buttons.add(filterButton);
	}

	private void addButtons() {
		buttons = new ArrayList<>();
		addButton(FilterType.ALL, ALL_I18N);
		addButton(FilterType.TESTING, TESTING_I18N);
		addButton(FilterType.ONGOING, ONGOING_I18N);
		addButton(FilterType.FUTURE, FUTURE_I18N);
		addButton(FilterType.PAST, PAST_I18N);
	}

	private StateListDrawable getBackgroundSelector() {
		StateListDrawable stateListDrawable = new StateListDrawable();

		// The unselected look is the theme's selectableItemBackground, read through a one-entry
		// styled attribute array that is recycled right after reading.
		int[] attrs = new int[] { android.R.attr.selectableItemBackground };
		TypedArray ta = getContext().obtainStyledAttributes(attrs);
		Drawable unselectedBackground = ta.getDrawable(0);
		ta.recycle();

		// The selected fill is the container theme's activation-screen button background colour,
		// with app_primary_color as the fallback; blockingGet waits for the theme on the calling
		// thread.
		final int selectedColor = ThemeHelper.getInstance().parseColor(ThemeHelper.getInstance().getContainerTheme().blockingGet().getActivationScreens().path("button").path("background_color").asText(),
				getContext().getResources().getColor(R.color.app_primary_color));

		Drawable selectedBackground = getContext().getResources().getDrawable(R.drawable.background_event_list_filter_button_selected);
		// SRC_ATOP tints only the drawable's opaque pixels with that colour, so its shape is kept.
		selectedBackground.setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);

		// States are matched in insertion order, so the selected entry has to come before
		// WILD_CARD, which matches any state.
		stateListDrawable.addState(new int[] { android.R.attr.state_selected }, selectedBackground);
		stateListDrawable.addState(StateSet.WILD_CARD, unselectedBackground);
		stateListDrawable.setExitFadeDuration(SELECTOR_FADE_DURATION);

		return stateListDrawable;
	}

	private void init(final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		clickListener = new FilterButtonClickListener();

		// The first matching state set wins: selected chips take the theme's button title font
		// colour (white as the fallback), and the empty set gives every other chip gray_mid.
		textColorStates = new ColorStateList(
				new int[][] {
						new int[] { android.R.attr.state_selected },
						new int[0]
				},
				new int[] {
						ThemeHelper.getInstance().parseColor(ThemeHelper.getInstance().getContainerTheme().blockingGet().getActivationScreens().path("button").path("title").path("font_color").asText(),
								context.getResources().getColor(android.R.color.white)),
						context.getResources().getColor(R.color.gray_mid)
				}
		);

		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(ScreenUtils.pxFromDp(context, 16), 0, 0, 0);
		// The chips have to exist before hidePendingFilterButton, which looks up the TESTING chip
		// by its tag.
		addButtons();
		hidePendingFilterButton();

		currentSelection = FilterType.ALL;
		// Applies the initial ALL selection to the chips without calling any listener.
		updateSelection();
	}

	private void updateSelection() {
		for (TextView b: buttons) {
			// A reference comparison is enough because enum constants are singletons.
			b.setSelected(b.getTag() == currentSelection);
		}
	}

	public void hidePendingFilterButton() {
		// GONE rather than INVISIBLE, so the hidden chip takes no space in the row.
		this.findViewWithTag(FilterType.TESTING).setVisibility(GONE);
	}

	public void setListener(Callbacks listener) {
		this.listener = listener;
	}

	public void showPendingFilterButton() {
		this.findViewWithTag(FilterType.TESTING).setVisibility(VISIBLE);
	}

	private class FilterButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			FilterType selection = (FilterType) v.getTag();
			// Tapping the chip that is already selected is ignored, so the listener only hears
			// real changes.
			if (currentSelection == selection) {
				return;
			}

			currentSelection = selection;
			updateSelection();
			if (listener != null) {
				listener.onFilterChanged(currentSelection);
			}
		}
	}

}
