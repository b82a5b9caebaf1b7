/*
 * Describes one action button read from JSON (action, order, label, icon, label side, disabled and
 * selected flags) and turns it into a view. addAction inflates a layout, styles the label from a
 * FooterToolbarText and loads the icon when a URL is set. It then places icon and label side by
 * side according to labelPosition, tags the view with the action's jsPath and attaches a click
 * listener unless the button is disabled. Finally it appends the view to the given container.
 */
package com.prirero.android.models;

import android.annotation.SuppressLint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.BlockInfo;
import com.prirero.android.modules.feed.toolbar.FooterToolbarText;

import java.io.Serializable;

public class AppScriptButton implements Serializable {
	private static final long serialVersionUID = -1260681823461781157L;

	/**
	 * Image alpha values on the 0 to 255 scale: 127 dims a disabled icon to about half, and 255
	 * shows it fully.
	 */
	private static final int HALF_OPACITY = 127;
	private static final int NO_OPACITY = 255;

	/**
	 * Bound to JSON "left" or "right"; when the key is omitted, the RIGHT default set on the field
	 * is kept.
	 */
	enum LabelPosition {
		@JsonProperty("left") LEFT("left"),
		@JsonProperty("right") RIGHT("right");

		private String value;

		LabelPosition(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return value;
		}
	}

	@JsonProperty("action")
	private AppScriptInfo action;

	@JsonProperty("order")
	private int order;

	@JsonProperty("label_position")
	private LabelPosition labelPosition = LabelPosition.RIGHT;

	@JsonProperty("disabled")
	private boolean disabled;

	@JsonProperty("selected")
	private boolean selected;

	private String iconUrl;

	private String label;

	public AppScriptInfo getAction() {
		return action;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getLabel() {
		return label;
	}

	public int getOrder() {
		return order;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public boolean isSelected() {
		return selected;
	}

	@JsonProperty("icon_url")
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	@JsonProperty("label")
	@JsonDeserialize(as = String.class)
	public void setLabel(String label) {
		this.label = label;
	}

	public void addAction(final ViewGroup container, final BlockCreator.BlockViewHolder holder, final BlockInfo block, final AppScriptButtonClickListener.OnResult onResult) {
		// Uses a FooterToolbarText built from the container's context as the styling input.
		addAction(container, holder, block, onResult, new FooterToolbarText(container.getContext()));
	}

	@SuppressLint("InlinedApi")
	public void addAction(final ViewGroup container, final BlockCreator.BlockViewHolder holder, final BlockInfo block, final AppScriptButtonClickListener.OnResult onResult, final FooterToolbarText footerToolbarText) {
		RelativeLayout actionView = (RelativeLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.layout_block_actions, container, false);

		// Each flag zeroes one side of the padding and keeps the other three, so both flags
		// together drop left and right padding. The second call reads the already updated left
		// value.
		if (footerToolbarText.getRemoveLeftParentPadding()) {
			actionView.setPadding(0, actionView.getPaddingTop(), actionView.getPaddingRight(), actionView.getPaddingBottom());
		}
		if (footerToolbarText.getRemoveRightParentPadding()) {
			actionView.setPadding(actionView.getPaddingLeft(), actionView.getPaddingTop(), 0, actionView.getPaddingBottom());
		}
		
		TypedValue backgroundAttribute = new TypedValue();
		// Resolves the theme's borderless selectable background attribute to a resource id for the
		// view background.
		container.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, backgroundAttribute, true);

		actionView.setBackgroundResource(backgroundAttribute.resourceId);

		TextView labelView = (TextView) actionView.findViewById(R.id.tvActionLabel);
		// A style id of 0 means no style, so the layout's own text appearance is kept. The size
		// and colour set next are applied afterwards and override the style.
		if (footerToolbarText.getLabelStyle() != 0) {
			TextViewCompat.setTextAppearance(labelView, footerToolbarText.getLabelStyle());
		}
		labelView.setText(label);
		labelView.setContentDescription(label);
		// Size is given in pixels, not sp, so getTextSize must return a pixel value.
		labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, footerToolbarText.getTextSize());
		labelView.setTextColor(footerToolbarText.getTextColor());

		ThemeHelper themeHelper = ThemeHelper.getInstance();
		themeHelper.setFont(
			themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
			Themer.ThemeFontSelector.Regular.getWeight(),
			labelView
		);

		ImageView iconView = (ImageView) actionView.findViewById(R.id.ivActionIcon);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// These are the layout params the inflated children already carry; the rules below are
		// added to them in place and then reapplied.
		RelativeLayout.LayoutParams labelParams = (RelativeLayout.LayoutParams) labelView.getLayoutParams();
		RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();

		// With no icon URL the icon is GONE. jsPath becomes the icon's content description only
		// when an icon is shown; action must be non-null here and at setTag below.
		if (!Strings.isNullOrEmpty(iconUrl)) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			iconView.setVisibility(View.VISIBLE);
			imageLoader.displayImage(iconUrl, iconView);
			iconView.setContentDescription(action.jsPath);
		} else {
			iconView.setVisibility(View.GONE);
		}

		// LEFT puts the label at the parent's left edge with a margin_4 gap and the icon to its
		// right. RIGHT, and the default, mirror this: icon first, with the label to its right.
		switch (labelPosition) {
			case LEFT:
				labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				labelParams.rightMargin = (int) container.getContext().getResources().getDimension(R.dimen.margin_4);
				imageParams.addRule(RelativeLayout.RIGHT_OF, labelView.getId());
				break;
			case RIGHT:
			default:
				imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				imageParams.rightMargin = (int) container.getContext().getResources().getDimension(R.dimen.margin_4);
				labelParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
		}

		// The margins go on fresh WRAP_CONTENT params for the whole action view, separate from the
		// padding set earlier.
		params.leftMargin = footerToolbarText.getMarginLeft();
		params.rightMargin = footerToolbarText.getMarginRight();

		iconView.setLayoutParams(imageParams);
		labelView.setLayoutParams(labelParams);

		actionView.setLayoutParams(params);
		actionView.setTag(action.jsPath);

		// Disabled buttons get a half-transparent icon and no click listener, so taps do nothing;
		// selected is not consulted here.
		if (!isDisabled()) {
			iconView.setImageAlpha(NO_OPACITY);
			actionView.setOnClickListener(new AppScriptButtonClickListener(this, holder, block, onResult));
		} else {
			iconView.setImageAlpha(HALF_OPACITY);
		}

		// The view is added only after all styling, layout and the listener are in place.
		container.addView(actionView);
	}
}
