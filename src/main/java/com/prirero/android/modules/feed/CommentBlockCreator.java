/*
 * Builds and themes the feed cell for a comment: avatar, author name, a details line, message with
 * expand button and attachments, an optional image or video, a contextual menu, a footer and a
 * moderator toolbar. setupBlockView lets the superclass set up first. It then fills each view from
 * the block content and from the embedded block data of the CommentBlockInfo, and wires profile
 * clicks last. themeBlockView applies regular and bold weights of the event theme's regular font
 * to the text views.
 */
package com.prirero.android.modules.feed;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.helpers.FeedHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.AppScriptButtonClickListener;
import com.prirero.android.models.block.MultipleActionBlockData;
import com.prirero.android.modules.feed.data.CommentContent;

/**
 * Creator for in-feed comment cell.
 */
public class CommentBlockCreator extends TopLevelFeedBlockCreator<CommentContent, CommentBlockCreator.FeedCommentViewHolder> {

	/**
	 * Package-private, so instances are created only within this package.
	 */
	CommentBlockCreator() {
	}

	/**
	 * Our view holder for the comment cell.
	 */
	public static class FeedCommentViewHolder extends FeedViewHolder {
		final TextView tvPaxName; // Alias of titleView

		final ImageView ivProfile;
		final TextView tvUserDetails;
		final TextView tvComment;
		final TextView btnExpand;
		final ImageView contextualMenuIcon;

		/**
		 * tvPaxName reuses the inherited titleView instead of doing its own lookup; the other
		 * views are found in the block layout by id.
		 */
		public FeedCommentViewHolder(ViewGroup blockView) {
			super(blockView);
			tvPaxName = titleView;

			ivProfile = (ImageView) blockView.findViewById(R.id.ivProfile);
			tvUserDetails = (TextView) blockView.findViewById(R.id.tvInfo);
			tvComment = (TextView) blockView.findViewById(R.id.tvComment);
			btnExpand = (TextView) blockView.findViewById(R.id.btnExpand);
			contextualMenuIcon = (ImageView) blockView.findViewById(R.id.ivContextualMenu);

		}

		@Override
		protected int getBlockTitleId() {
			return R.id.tvName;
		}
	}

	@Override
	public CommentBlockCreator setupBlockView() {
		super.setupBlockView();

		ImageLoader imageLoader = getImageLoader();
		// Load profile image
		String currentProfileUri = imageLoader.getLoadingUriForView(viewHolder.ivProfile);
		viewHolder.ivProfile.setImageDrawable(null);
		String imageUrl = getBlockContent().getAvatarUrl();
		if (!Strings.isNullOrEmpty(imageUrl) && !imageUrl.equals(currentProfileUri)) {
			imageLoader.displayImage(imageUrl, viewHolder.ivProfile, noCacheOptions);
		}

		// Load pax name
		setupPaxNameAndFeedChannel(viewHolder.tvPaxName);

		// Time
		StringBuilder builder = new StringBuilder();

		// Joins time, company and position with a bullet only between parts that are present. Time
		// 10:00 and position Engineer with no company gives "10:00 • Engineer"; if all three are
		// empty, the line is hidden.
		if (!Strings.isNullOrEmpty(getBlockContent().getTime()))
			builder.append(getBlockContent().getTime());

		// Add dot, if both time and company are set
		if (!Strings.isNullOrEmpty(getBlockContent().getTime()) && !Strings.isNullOrEmpty(getBlockContent().getCompany()))
			builder.append(" \u2022 ");

		// Company
		if (!Strings.isNullOrEmpty(getBlockContent().getCompany()))
			builder.append(getBlockContent().getCompany());

		// Add dot, if one of the both before is set and position
		if ((!Strings.isNullOrEmpty(getBlockContent().getCompany()) || !Strings.isNullOrEmpty(getBlockContent().getTime())) && !Strings.isNullOrEmpty(getBlockContent().getPosition()))
			builder.append(" \u2022 ");

		// Position
		if (!Strings.isNullOrEmpty(getBlockContent().getPosition()))
			builder.append(getBlockContent().getPosition());

		// Set text to view
		viewHolder.tvUserDetails.setVisibility(!TextUtils.isEmpty(builder) ? View.VISIBLE : View.GONE);
		viewHolder.tvUserDetails.setText(builder);

		//Expand
		viewHolder.btnExpand.setText(TrHelper.getInstance().find("feed.text_expand"));

		// Load description
		String description = getBlockContent().getMessage();

		// Passes the expand button, the attachment container and the content's show-full-text flag
		// along with the message; the attachments are then added to that same container.
		this.placeText(description, viewHolder.tvComment, viewHolder.btnExpand, viewHolder.llAttachments, getBlockContent().isShowFullText());
		addAttachments(viewHolder.llAttachments, getBlockContent().getAttachments());


		// Setup dynamically sized image layout
		setupVideoView();

		// The comment image goes through FeedHelper.placeImage with the content's video flag and
		// the holder's videoUri, after setupVideoView has prepared the layout.
		String imageUri = getBlockContent().getCommentImageUrl();
		FeedHelper.placeImage(imageUri, viewHolder.imageLayout, viewHolder.imageView, viewHolder.imageProgress, getImageLoader(), cacheOnDiskOptions, getBlockContent().isVideoContent(), viewHolder.videoUri);


		// Contextual menu
		MultipleActionBlockData embeddedBlockData = ((CommentBlockInfo) getBlockInfo()).getEmbeddedBlockData();
		setupContextualMenu(imageLoader, viewHolder.contextualMenuIcon, embeddedBlockData.getActions().getFeedContextualMenu());

		// Footer block
		setupFooter(embeddedBlockData, viewHolder.llFooterBlock);

		// Moderator toolbar
		setupModeratorToolbar(viewHolder.moderatorFooter, embeddedBlockData.getActions().getModeratorActions());

		// Apply bottom padding
		applyBottomPadding();



		// If building the profile listener throws IllegalArgumentException, the exception is
		// swallowed and none of the four listeners is set, the contextual menu one included.
		try {
			AppScriptButtonClickListener clickListener =  new AppScriptButtonClickListener(embeddedBlockData.getActions().getFeedProfile());
			viewHolder.ivProfile.setOnClickListener(clickListener);
			viewHolder.tvUserDetails.setOnClickListener(clickListener);
			viewHolder.tvPaxName.setOnClickListener(clickListener);
			viewHolder.contextualMenuIcon.setOnClickListener(view -> showContextualMenu(view, embeddedBlockData.getActions().getFeedContextualMenu()));
		} catch (IllegalArgumentException ignore) {}

		return this;
	}

	@Override
	public CommentBlockCreator themeBlockView() {
		super.themeBlockView();
		// Every call uses the theme's Regular font file; only the author name gets the Bold
		// weight.
		themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Bold.getWeight(), viewHolder.tvPaxName);
		themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Regular.getWeight(), viewHolder.tvUserDetails);
		themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Regular.getWeight());
		themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Regular.getWeight(), viewHolder.tvComment);
		themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Regular.getWeight(), viewHolder.btnExpand);
		return this;
	}
}
