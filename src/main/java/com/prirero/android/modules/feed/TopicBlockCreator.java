/*
 * Binds a TopicContent to a topic feed row and styles it. setupBlockView fills the row from the
 * content: title, time, expand label, media sizing, description, image and attachments. It then
 * wires the contextual menu, footer, moderator toolbar and click listener from the embedded block
 * data. themeBlockView sets fonts, then applies background, text and icon colors read from the
 * block theme. In that theme, a key holding an empty value counts as absent. The colors reach
 * child views through recursive walks of the view tree.
 */
package com.prirero.android.modules.feed;

import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.VisibleForTesting;

import com.prirero.android.R;
import com.prirero.android.helpers.FeedHelper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.MultipleActionBlockData;
import com.prirero.android.modules.feed.data.TopicContent;

public class TopicBlockCreator extends TopLevelFeedBlockCreator<TopicContent, TopicBlockCreator.FeedTopicViewHolder> {

	/**
	 * Keys read from the block's theme. The icon key also decides whether icon tinting runs at
	 * all.
	 */
	final static String THEME_ICON_COLOR_TOPIC_KEY = "icon_color";
	final static String THEME_TEXT_COLOR_TOPIC_KEY = "text_color_topic";
	final static String THEME_BACKGROUND_COLOR_TOPIC_KEY = "background_color_topic";

	/**
	 * Fallback color strings passed to getThemeColorOrDefault when the theme has no usable value.
	 */
	final static String DEFAULT_WHITE_BACKGROUND_COLOR = "#FFFFFF";
	final static String DEFAULT_TRANSPARENT_BACKGROUND_COLOR = "#00000000";

	@VisibleForTesting
	public void applyActionIconTintColor() {
		// Tints images in both action containers and the footer; each call is a no-op unless the
		// icon color key is set and non-empty.
		applyColorToAllImageViewInTheContainer(viewHolder.mLeftActions);
		applyColorToAllImageViewInTheContainer(viewHolder.mRightActions);
		applyColorToAllImageViewInTheContainer(viewHolder.llFooterBlock);
	}

	@VisibleForTesting
	public void applyBackgroundColor() {
		String colorToApply = getThemeColorOrDefault(THEME_BACKGROUND_COLOR_TOPIC_KEY, DEFAULT_WHITE_BACKGROUND_COLOR);
		viewHolder.mainLayout.setBackgroundColor(parseColor(colorToApply));
	}

	@VisibleForTesting
	public void applyColorToAllImageViewInTheContainer(ViewGroup container) {
		// With no icon color in the theme, existing image tints are left untouched rather than
		// reset.
		if (hasThemeColor(THEME_ICON_COLOR_TOPIC_KEY)) {
			int childCount = container.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View childAt = container.getChildAt(i);
				// Nested groups are walked depth-first so images inside wrapper layouts are tinted
				// too.
				if (childAt instanceof ViewGroup) {
					applyColorToAllImageViewInTheContainer((ViewGroup) childAt);
				}
				if (childAt instanceof ImageView) {
					String colorToApply = getThemeColorOrDefault(THEME_ICON_COLOR_TOPIC_KEY, DEFAULT_TRANSPARENT_BACKGROUND_COLOR);
					((ImageView) childAt).setColorFilter(parseColor(colorToApply));
				}
			}
		}
	}

	protected void updateImageViewLayoutParamsWhenImageContent() {
		// Only image posts get wrap-content heights; CENTER_INSIDE with adjustViewBounds lets the
		// image keep its aspect ratio instead of filling a fixed box.
		if (!getBlockContent().isVideoContent()) {
			viewHolder.playerVideoView.setLayoutParams(
					new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT
					)
			);

			viewHolder.imageView.setLayoutParams(
					new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.WRAP_CONTENT
					)
			);
			viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			viewHolder.imageView.setAdjustViewBounds(true);
		}
	}

	@Override
	public TopicBlockCreator setupBlockView() {

		super.setupBlockView();

		// TextUtils.isEmpty treats null and "" alike, so a missing title hides the view entirely.
		if (TextUtils.isEmpty(getBlockContent().getTitleText())) {
			viewHolder.titleView.setVisibility(View.GONE);
		} else {
			viewHolder.titleView.setVisibility(View.VISIBLE);
			setupPaxNameAndFeedChannel(viewHolder.titleView);
		}

		// Time is hidden when null or empty, but its text is still set so a recycled view never
		// shows a stale time.
		viewHolder.tvTime.setVisibility(TextUtils.isEmpty(getBlockContent().getTime()) ? View.GONE : View.VISIBLE);
		viewHolder.tvTime.setText(getBlockContent().getTime());

		viewHolder.btnExpand.setText(TrHelper.getInstance().find("feed.text_expand"));

		// Layout changes come before setupVideoView and placeImage, so media is placed into the
		// resized views.
		updateImageViewLayoutParamsWhenImageContent();
		setupVideoView();
		placeText(getBlockContent().getDescription(), viewHolder.tvDescription, viewHolder.btnExpand, viewHolder.llAttachments, getBlockContent().isShowFullText());
		FeedHelper.placeImage(getBlockContent().getImageUrl(), viewHolder.imageLayout, viewHolder.imageView, viewHolder.imageProgress, getImageLoader(), cacheOnDiskOptions, getBlockContent().isVideoContent(), viewHolder.videoUri);

		addAttachments(viewHolder.llAttachments, getBlockContent().getAttachments());

		// The cast requires the block info to be a TopicBlockInfo; any other type throws
		// ClassCastException here.
		MultipleActionBlockData<TopicContent> embeddedBlockData = ((TopicBlockInfo) getBlockInfo()).getEmbeddedBlockData();

		setupContextualMenu(getImageLoader(), viewHolder.contextualMenuIcon,
				embeddedBlockData.getActions().getFeedContextualMenu());
		setupFooter(embeddedBlockData, viewHolder.llFooterBlock);
		setupModeratorToolbar(viewHolder.moderatorFooter, embeddedBlockData.getActions().getModeratorActions());

		applyBottomPadding();
		// The listener captures this embedded block data, so the menu shows the actions of the
		// current binding.
		initListeners(embeddedBlockData);

		return this;
	}

	@Override
	public TopicBlockCreator themeBlockView() {
		super.themeBlockView();
		ThemeHelper themeHelper = BlockCreator.themeHelper;
		themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
				Themer.ThemeFontSelector.Bold.getWeight(), viewHolder.titleView);

		themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
				Themer.ThemeFontSelector.Regular.getWeight(), viewHolder.tvTime);

		themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
				Themer.ThemeFontSelector.Regular.getWeight(), viewHolder.tvDescription);
		themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
				Themer.ThemeFontSelector.Regular.getWeight(), viewHolder.btnExpand);

		// Color steps run after super.themeBlockView and the font calls, so the topic theme colors
		// are the last ones applied.
		applyBackgroundColor();
		applyTextColor();
		applyActionIconTintColor();
		return this;
	}

	/**
	 * True whenever the text color key exists, even with an empty value, unlike hasThemeColor.
	 */
	@Override
	@VisibleForTesting
	public boolean hasTextColor() {
		return getBlockData().getBlockTheme().has(THEME_TEXT_COLOR_TOPIC_KEY);
	}

	@VisibleForTesting
	public void applyTextColor() {
		final int topicColor = getTextTopicColor();
		applyColorToAllTextViewInTheMainContainer(viewHolder.mainLayout, topicColor);
	}

	@VisibleForTesting
	public void applyColorToAllTextViewInTheMainContainer(ViewGroup container, int color) {
		int childCount = container.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childAt = container.getChildAt(i);
			if (childAt instanceof ViewGroup) {
				// Inner blocks, attachments and the moderator footer are skipped so they keep
				// their own colors; empty groups are not descended into.
				if (childAt.getId() != R.id.llInnerBlocks &&
						childAt.getId() != R.id.llAttachments &&
						childAt.getId() != R.id.llModeratorFooter) {
					ViewGroup viewGroup = (ViewGroup) childAt;
					if (viewGroup.getChildCount() > 0) {
						applyColorToAllTextViewInTheMainContainer(viewGroup, color);
					}
				}
			}
			if (childAt instanceof TextView) {
				((TextView) childAt).setTextColor(ColorStateList.valueOf(color));
			}
		}
	}

	@VisibleForTesting
	public boolean hasThemeColor(String key) {
		// Needs the key present and non-empty: a theme entry "icon_color": "" gives false.
		return getBlockData().getBlockTheme().has(key) &&
				!getBlockData().getBlockTheme().get(key).asText().isEmpty();
	}

	@VisibleForTesting
	public String getThemeColorOrDefault(String key, String coloDefaultIfNotPresent) {
		// Example: a background value "#112233" is returned as is; a missing or empty value
		// returns the passed default, such as "#FFFFFF".
		return hasThemeColor(key) ?
				getBlockData().getBlockTheme().get(key).asText() :
				coloDefaultIfNotPresent;
	}

	@VisibleForTesting
	public void initListeners(final MultipleActionBlockData blockData) {
		viewHolder.contextualMenuIcon.setOnClickListener(
				v -> showContextualMenu(v, blockData.getActions().getFeedContextualMenu()));
	}

	/**
	 * Caches the topic row's views by ID once per inflated layout; the block title is resolved
	 * from tvTitle.
	 */
	public static class FeedTopicViewHolder extends FeedViewHolder {
		final TextView tvTime;
		final TextView tvDescription;
		final TextView btnExpand;
		final ImageView contextualMenuIcon;

		public FeedTopicViewHolder(ViewGroup v) {
			super(v);
			tvTime = (TextView) v.findViewById(R.id.tvTime);
			tvDescription = (TextView) v.findViewById(R.id.tvDescription);
			btnExpand = (TextView) v.findViewById(R.id.btnExpand);
			contextualMenuIcon = (ImageView) v.findViewById(R.id.ivContextualMenu);
		}

		@Override
		protected int getBlockTitleId() {
			return R.id.tvTitle;
		}
	}
}
