/*
 * Builds the shared part of a top-level feed block: supplementary text, a list of nested inline
 * blocks with an optional "load previous" control, attachments, the footer, left, right and
 * moderator action rows, an expandable description, a contextual menu, and a video player run
 * through the view holder. setupBlockView calls the base setup, fills the supplementary text and
 * then rebuilds the inline blocks through createInnerBlocks, which reuses cached child creators.
 * Action entries are converted into AppScriptButton and wired to one of three static listeners;
 * after a script returns, the listener swaps the matching entry in the block data and repaints the
 * child at the same index on the UI thread. For video, setupVideoView stores the URI and autoplay
 * flag in the holder, the Toro container drives initialize, play, pause and release, and block
 * visibility resumes or pauses playback.
 */
package com.prirero.android.modules.feed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.TextViewCompat;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.AsExecutors;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.feeds.VideoFeedStorageManager;
import com.prirero.android.helpers.ContextHelper;
import com.prirero.android.helpers.FeedHelper;
import com.prirero.android.helpers.ImageHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.helpers.ViewHelper;
import com.prirero.android.models.AppScriptButton;
import com.prirero.android.models.AppScriptButtonClickListener;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.FeedAttachment;
import com.prirero.android.models.block.AdjustableSizeBlockInfo;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.BlockInfo;
import com.prirero.android.models.block.MultipleActionBlockData;
import com.prirero.android.modules.feed.data.FeedChannel;
import com.prirero.android.modules.feed.data.FeedContextualMenu;
import com.prirero.android.modules.feed.data.FeedContextualMenuAction;
import com.prirero.android.modules.feed.data.FeedToolbarActions;
import com.prirero.android.modules.feed.data.TopLevelFeedContent;
import com.prirero.android.modules.feed.toolbar.FooterToolbarAction;
import com.prirero.android.modules.feed.toolbar.FooterToolbarLabel;
import com.prirero.android.modules.feed.toolbar.FooterToolbarText;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.ViewUtils;

import im.ene.toro.ToroPlayer;
import im.ene.toro.ToroUtil;
import im.ene.toro.exoplayer.ExoPlayerViewHelper;
import im.ene.toro.exoplayer.Playable;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.NativeArray;

import timber.log.Timber;

/**
 * C is the block content and H the holder; H extends FeedViewHolder so every method here can reach
 * that holder's action rows, inner-block list and player views.
 */
abstract public class TopLevelFeedBlockCreator<C extends TopLevelFeedContent, H extends TopLevelFeedBlockCreator.FeedViewHolder> extends BaseFeedBlockCreator<C, H> {
	/**
	 * Descriptions longer than this are cut to this many characters plus "..." with a show-more
	 * control, unless full text was requested; a 250-character text shows its first 200 characters
	 * followed by "...".
	 */
	public static final int ELLIPSIZE_MAX_CHARS = 200;
	/**
	 * Extra touch area handed to increaseTouchableAreaOfView for the contextual menu icon in
	 * setupContextualMenu.
	 */
	public static final int TOUCHABLE_EXTRA_SPACE = 100;
	/**
	 * Key looked up in the block theme by hasTextColor and getTextTopicColor; when present, its
	 * text is parsed as the color for the title and channel spans.
	 */
	public static final String THEME_TEXT_COLOR_TOPIC_KEY = "text_color_topic";

	static protected final String I18N_FEED_TEXT_EXPAND = "feed.text_expand";

	/**
	 * Tag placed on the load-previous view created by addLoadPreviousButton.
	 */
	private static final String VIEW_TAG_LOAD_PREVIOUS_BLOCKS = "LoadPreviousBlocks";
	/**
	 * One mapper shared by all instances and by the static listeners, used to turn loosely typed
	 * action entries and script results into AppScriptButton and InlineBlockInfo.
	 */
	protected final static ObjectMapper objectMapper = ObjectMapperFactory.getObjectMapper();
	/**
	 * Guards load-previous clicks: set when a request starts and cleared in both script callbacks
	 * and on IOException, so a tap during a pending request does nothing.
	 */
	boolean isLoading = false;
	/**
	 * Id passed to createNewBlockView for each newly created inner block; reset to 1 on every
	 * rebuild, so new creators in one pass get 1, 2, 3 and reused cached creators take no id.
	 */
	int viewId = 1;
	/**
	 * Inner-block creators shown by the last createInnerBlocks pass; looked up again by
	 * getCachedBlockCreator, replaced as a whole at the end of each pass, and forwarded
	 * unregisterFromChanges.
	 */
	protected List<BlockCreator> cachedBlockCreators = new ArrayList<>();
	/**
	 * Runs when a left-action script succeeds: the returned button replaces the stored left action
	 * with the same order value, and the child view at that list position is refreshed.
	 */
	static protected AppScriptButtonClickListener.OnResult mBlockLeftActionListener = new AppScriptButtonClickListener.OnResult() {
		@Override
		public void onSuccess(BlockCreator.BlockViewHolder viewHolder, AppScriptButton button, BlockInfo blockInfo, AppScriptButton[] response) {
			// A returned button with neither icon nor label leaves both the stored list and the
			// views untouched; an empty but non-null value passes this check and hides that part
			// of the view below.
			if (button.getIconUrl() == null && button.getLabel() == null) {
				return;
			}

			// The cast requires the block info to be an AdjustableSizeBlockInfo; any other type
			// throws ClassCastException here.
			final AdjustableSizeBlockInfo<?> adjustableBlockInfo = (AdjustableSizeBlockInfo<?>) blockInfo;
			final List<AppScriptButton> leftActions = adjustableBlockInfo.getEmbeddedBlockData().getActions().getLeftActions();

			for (int i = 0; i < leftActions.size(); i++) {
				// Stored entries are converted before comparing, so the match works on the order
				// value whatever form the entry is kept in.
				AppScriptButton item = objectMapper.convertValue(leftActions.get(i), AppScriptButton.class);
				if (item.getOrder() == button.getOrder()) {
					// The list position doubles as the child index in mLeftActions below, which
					// holds only while that container has one child per entry in list order.
					adjustableBlockInfo.getEmbeddedBlockData().getActions().getLeftActions().set(i, button);
					// The index is copied into a final local for the lambda; the view work is
					// posted to the block view so it runs on that view's UI thread.
					final  int  iteration = i;
					((FeedViewHolder) viewHolder).blockContentView.post(() -> {
						final ImageView iconView = ((FeedViewHolder) viewHolder).mLeftActions.getChildAt(iteration).findViewById(R.id.ivActionIcon);
						// A non-empty icon URL makes the icon visible and loads it; otherwise the
						// icon is collapsed. The label below follows the same rule.
						if (!Strings.isNullOrEmpty(button.getIconUrl())) {
							ImageLoader imageLoader = ImageLoader.getInstance();
							iconView.setVisibility(View.VISIBLE);
							imageLoader.displayImage(button.getIconUrl(), iconView);
						} else {
							iconView.setVisibility(View.GONE);
						}

						final TextView labelView = ((FeedViewHolder) viewHolder).mLeftActions.getChildAt(iteration).findViewById(R.id.tvActionLabel);
						if (!Strings.isNullOrEmpty(button.getLabel())) {
							labelView.setText(button.getLabel());
							labelView.setVisibility(View.VISIBLE);
						} else {
							labelView.setVisibility(View.GONE);
						}
					});
					// Only the first entry with a matching order is replaced; later entries
					// sharing that order keep their old value.
					break;
				}
			}
		}

		// A failed left-action script leaves the stored action and its view as they were.
		@Override
		public void onError(Throwable exception, BlockCreator.BlockViewHolder viewHolder, BlockInfo blockInfo) {

		}
	};

	/**
	 * Same matching and repaint as the left-action listener, applied to the right actions and the
	 * mRightActions container.
	 */
	static protected AppScriptButtonClickListener.OnResult mBlockRightActionListener = new AppScriptButtonClickListener.OnResult() {
		@Override
		public void onSuccess(BlockCreator.BlockViewHolder viewHolder, AppScriptButton button, BlockInfo blockInfo, AppScriptButton[] response) {
			if (button.getIconUrl() == null && button.getLabel() == null) {
				return;
			}

			final AdjustableSizeBlockInfo<?> adjustableBlockInfo = (AdjustableSizeBlockInfo<?>) blockInfo;
			final List<AppScriptButton> rightActions = adjustableBlockInfo.getEmbeddedBlockData().getActions().getRightActions();

			for (int i = 0; i < rightActions.size(); i++) {
				AppScriptButton item = objectMapper.convertValue(rightActions.get(i), AppScriptButton.class);
				// Order values, not list positions, identify which right action the script
				// updated.
				if (item.getOrder() == button.getOrder()) {
					adjustableBlockInfo.getEmbeddedBlockData().getActions().getRightActions().set(i, button);

					final  int  iteration = i;
					((FeedViewHolder) viewHolder).blockContentView.post(() -> {
						final ImageView iconView = ((FeedViewHolder) viewHolder).mRightActions.getChildAt(iteration).findViewById(R.id.ivActionIcon);
						if (!Strings.isNullOrEmpty(button.getIconUrl())) {
							ImageLoader imageLoader = ImageLoader.getInstance();
							iconView.setVisibility(View.VISIBLE);
							imageLoader.displayImage(button.getIconUrl(), iconView);
						} else {
							iconView.setVisibility(View.GONE);
						}

						final TextView labelView = ((FeedViewHolder) viewHolder).mRightActions.getChildAt(iteration).findViewById(R.id.tvActionLabel);
						if (!Strings.isNullOrEmpty(button.getLabel())) {
							labelView.setText(button.getLabel());
							labelView.setVisibility(View.VISIBLE);
						} else {
							labelView.setVisibility(View.GONE);
						}
					});
					break;
				}
			}
		}

		@Override
		public void onError(Throwable exception, BlockCreator.BlockViewHolder viewHolder, BlockInfo blockInfo) {

		}
	};

	/**
	 * Runs when a footer-block action script succeeds; the updated button is written into the
	 * footer-block list of the toolbar actions.
	 */
	static protected AppScriptButtonClickListener.OnResult mBlockFooterActionListener = new AppScriptButtonClickListener.OnResult() {
		@Override
		public void onSuccess(BlockCreator.BlockViewHolder viewHolder, AppScriptButton button, BlockInfo blockInfo, AppScriptButton[] response) {
			if (button.getIconUrl() == null && button.getLabel() == null) {
				return;
			}

			final AdjustableSizeBlockInfo<?> adjustableBlockInfo = (AdjustableSizeBlockInfo<?>) blockInfo;
			final List<AppScriptButton> footerBlockActions = adjustableBlockInfo.getEmbeddedBlockData().getActions().getFeedToolbarActions().getFooterBlock();

			for (int i = 0; i < footerBlockActions.size(); i++) {
				// Same matching as the left-action listener, applied to the footer block's
				// actions and its container.
				AppScriptButton item = objectMapper.convertValue(footerBlockActions.get(i), AppScriptButton.class);
				if (item.getOrder() == button.getOrder()) {
					// footerBlockActions is the list taken from the block data, so setting it here
					// updates the stored actions directly.
					footerBlockActions.set(i, button);

					final  int  iteration = i;
					((FeedViewHolder) viewHolder).blockContentView.post(() -> {
						final ImageView iconView = ((FeedViewHolder) viewHolder).llFooterBlock.getChildAt(iteration).findViewById(R.id.ivActionIcon);
						if (!Strings.isNullOrEmpty(button.getIconUrl())) {
							ImageLoader imageLoader = ImageLoader.getInstance();
							iconView.setVisibility(View.VISIBLE);
							imageLoader.displayImage(button.getIconUrl(), iconView);
						} else {
							iconView.setVisibility(View.GONE);
						}

						final TextView labelView = ((FeedViewHolder) viewHolder).llFooterBlock.getChildAt(iteration).findViewById(R.id.tvActionLabel);
						if (!Strings.isNullOrEmpty(button.getLabel())) {
							labelView.setText(button.getLabel());
							labelView.setVisibility(View.VISIBLE);
						} else {
							labelView.setVisibility(View.GONE);
						}
					});
					break;
				}
			}
		}

		@Override
		public void onError(Throwable exception, BlockCreator.BlockViewHolder viewHolder, BlockInfo blockInfo) {

		}
	};

	/**
	 * Adds a centered text control, framed by separator lines, at the top of the inner blocks. A
	 * tap runs the load-previous script with its configured params plus "page"; an array result is
	 * converted into inline blocks, prepended to the content and shown by rebuilding the inner
	 * blocks.
	 */
	private void addLoadPreviousButton(LinearLayout llInnerBlockLayout) {
		//add load more button at the top
		final TextView previous = new TextView(viewHolder.blockContentView.getContext());
		TextViewCompat.setTextAppearance(previous, R.style.SocialFeed_Description);
		ViewHelper.setBackgroundSelector(previous, false);
		ViewGroup.LayoutParams newTextViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		previous.setLayoutParams(newTextViewParams);
		previous.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

		// 4dp converted to pixels with the display density; at density 2.0 this gives 8px of top
		// and bottom padding.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, previous.getResources().getDisplayMetrics());
		previous.setPadding(0, padding, 0, padding);
		previous.setTag(VIEW_TAG_LOAD_PREVIOUS_BLOCKS);
		previous.setText(getActions().getLoadPrevious().getLabel());
		previous.setOnClickListener(v -> {
			if (isLoading) {
				return;
			}

			isLoading = true;

			// The label switches to the loading text and the background is cleared while the
			// request runs; after a successful load createInnerBlocks builds a new control, which
			// shows the normal label again.
			previous.setText(TrHelper.getInstance().findBundled("general.loading_data"));
			previous.setTextColor(previous.getResources().getColor(R.color.social_feed_text_info));
			previous.setBackground(null);

			AsExecutor executor = AsExecutors.getAsExecutor();
			try {
				final AppScriptInfo loadPrevious = ((MultipleActionBlockData.Actions) getBlockInfo().getEmbeddedBlockData().getActions()).getLoadPrevious();
				// Params go into a new map, so adding "page" never changes the params stored on
				// the action.
				Map<String, Object> tmpParams = new HashMap<>();

				if (loadPrevious.getParams() != null) {
					tmpParams.putAll(loadPrevious.getParams());
				}
				// Put after putAll, so "page" overrides any same-named key from the configured
				// params.
				tmpParams.put("page", getBlockContent().getPreviousPage());

				executor.runScript(AppScripts.INSTANCE.getJsSourceCode(loadPrevious.getJsPath()), tmpParams, loadPrevious.getJsPath(), new OnScriptExecutedCallBack() {
					@Override
					public void onErrorResult(Throwable ex) {
						isLoading = false;
					}

					@Override
					public void onSuccessResult(Object result) {
						isLoading = false;
						// Only an array result adds blocks; any other result just clears the
						// loading flag.
						if (result instanceof NativeArray) {
							NativeArray array = (NativeArray) result;
							List<InlineBlockInfo> blockInfos = new ArrayList<>();
							for (int i = 0; i < array.getLength(); i++) {
								blockInfos.add(objectMapper.convertValue(array.get(i), InlineBlockInfo.class));
							}
							// Fetched blocks are prepended so older items appear above the current
							// ones. The view is then rebuilt on the UI thread so they show at once.
							viewHolder.llInnerBlocks.post(() -> {
								// Inserting at index 0 keeps the fetched order: blocks [A, B]
								// prepended to [C] give [A, B, C].
								getBlockContent().getInlineBlocks().addAll(0, blockInfos);
								createInnerBlocks();
							});
						}
					}
				});
			} catch (IOException e) {
				// Reading the script source failed; clearing the flag lets the user tap again.
				e.printStackTrace();
				isLoading = false;
			}
		});

		ViewHelper.addSeparatorLine(viewHolder.llInnerBlocks, "#969696");

		llInnerBlockLayout.addView(previous);

		ViewHelper.addSeparatorLine(viewHolder.llInnerBlocks, "#969696");
	}

	/**
	 * Load-previous is offered only when the action exists and the content has a non-null previous
	 * page.
	 */
	private boolean canLoadPrevious() {
		return getActions().getLoadPrevious() != null && getBlockContent().getPreviousPage() != null;
	}

	/**
	 * Keeps the primary color's RGB with alpha 20 of 255, about 8%; 0xFF3366CC becomes 0x143366CC.
	 */
	private int getAttachmentBackgroundColor(int colorPrimary) {
		return Color.argb(20, Color.red(colorPrimary), Color.green(colorPrimary), Color.blue(colorPrimary));
	}

	/**
	 * Linear search returning the first cached creator that reports it was built from this block
	 * info; null means a new creator has to be built.
	 */
	private BlockCreator getCachedBlockCreator(BlockInfo blockInfo) {
		for (BlockCreator cachedBlockCreator : cachedBlockCreators) {
			if (cachedBlockCreator.isFromBlockInfo(blockInfo)) {
				return cachedBlockCreator;
			}
		}

		return null;
	}

	/**
	 * Does nothing until the holder has created a player in initialize, or after release cleared
	 * it.
	 */
	private void pauseVideoEventually() {
		if (viewHolder.exoPlayerViewHelper != null) {
			viewHolder.exoPlayerViewHelper.pause();
		}
	}

	private void resumeVideoEventually() {
		if (viewHolder.exoPlayerViewHelper != null) {
			viewHolder.exoPlayerViewHelper.play();
		}
	}

	/**
	 * The block content view also stops taking clicks once the base class has removed the click
	 * feedback.
	 */
	@Override
	protected void removeBlockClickFeedback() {
		super.removeBlockClickFeedback();

		viewHolder.blockContentView.setClickable(false);
	}

	private void setVideoAutoPlay() {
		viewHolder.isAutoPlayVideo = getBlockContent().isAutoPlayVideo();
	}

	/**
	 * The holder gets the URI of the local file returned by the storage manager, not the remote
	 * URL; a null or empty URL sets it to null, so the holder's initialize skips player setup.
	 */
	private void setVideoUri() {
		if (getBlockContent().getVideoUrl() != null && !getBlockContent().getVideoUrl().isEmpty()) {
			File localVideo = new VideoFeedStorageManager().enqueueVideoRequest(getBlockContent().getVideoUrl(), app);
			viewHolder.videoUri = Uri.fromFile(localVideo);
		} else {
			viewHolder.videoUri = null;
		}
	}

	/**
	 * Supplementary text is shown only when non-empty and is clickable only when a supplementary
	 * action exists; clickability is set in every branch so an earlier bind of the same holder
	 * does not carry over.
	 */
	@Override
	@CallSuper
	public BlockCreator setupBlockView() {
		super.setupBlockView();

		if (!Strings.isNullOrEmpty(getBlockContent().getSupplementaryText())) {
			viewHolder.supplementaryText.setVisibility(View.VISIBLE);
			viewHolder.supplementaryText.setText(getBlockContent().getSupplementaryText());

			if (getActions().getSupplementary() != null) {
				viewHolder.supplementaryText.setOnClickListener(new AppScriptButtonClickListener(getActions().getSupplementary()));
				viewHolder.supplementaryText.setClickable(true);
			} else {
				viewHolder.supplementaryText.setClickable(false);
			}
		} else {
			viewHolder.supplementaryText.setVisibility(View.GONE);
			viewHolder.supplementaryText.setClickable(false);
		}

		// The inner blocks are rebuilt after the base setup and the supplementary text are in
		// place.
		createInnerBlocks();

		return this;
	}

	/**
	 * Applies the regular theme font to the supplementary text and tints the image spinner with
	 * the primary color; SRC_ATOP keeps the drawable's alpha and replaces its color.
	 */
	@CallSuper
	@Override
	public BlockCreator themeBlockView() {
		themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Regular.getWeight(), viewHolder.supplementaryText);

		viewHolder.imageProgress.getIndeterminateDrawable().setColorFilter(Themer.getColorPrimary(), PorterDuff.Mode.SRC_ATOP);

		return this;
	}

	/**
	 * Null or empty input hides the container. Otherwise old rows are removed and one row is
	 * inflated per attachment, in list order. An attachment with an empty title throws
	 * RuntimeException, stopping the loop with earlier rows already added.
	 */
	protected void addAttachments(@NonNull ViewGroup llAttachments, List<FeedAttachment> attachments) {
		if (attachments == null || attachments.isEmpty()) {
			llAttachments.setVisibility(View.GONE);
			return;
		}

		llAttachments.setVisibility(View.VISIBLE);
		llAttachments.removeAllViews();

		for (final FeedAttachment attachment : attachments) {
			ViewGroup attachmentView = (ViewGroup) LayoutInflater.from(llAttachments.getContext()).inflate(R.layout.layout_attachment, llAttachments, false);
			ImageView icon = attachmentView.findViewById(R.id.ivIcon);

			final String iconUrl = attachment.getIconUrl();
			if (!Strings.isNullOrEmpty(iconUrl)) {
				icon.setVisibility(View.VISIBLE);
				// The failure listener hides the icon if the image cannot be loaded.
				getImageLoader().displayImage(iconUrl, icon, noCacheOptions, ImageHelper.getHideOnFailImageListener());
			} else {
				// Without an icon URL the icon is cleared and collapsed.
				icon.setImageDrawable(null);
				icon.setVisibility(View.GONE);
			}

			if (Strings.isNullOrEmpty(attachment.getTitle())) {
				throw new RuntimeException("Attachment Title must NOT be empty");
			}

			((TextView) attachmentView.findViewById(R.id.tvTitle)).setText(attachment.getTitle());

			if (!Strings.isNullOrEmpty(attachment.getSubtitle())) {
				((TextView) attachmentView.findViewById(R.id.tvDescription)).setText(attachment.getSubtitle());
			} else {
				attachmentView.findViewById(R.id.tvDescription).setVisibility(View.GONE);
			}

			// Rows with no action get no click listener; for the others, the script outcome is
			// ignored and an IOException while reading the script is only printed.
			if (attachment.getAction() != null) {
				attachmentView.setOnClickListener(v -> {
					AsExecutor executor = AsExecutors.getAsExecutor();
					try {
						Map<String, Object> tmpParams = new HashMap<>();
						// Null params are skipped, as in the load-previous path.
						if (attachment.getAction().getParams() != null) {
							tmpParams.putAll(attachment.getAction().getParams());
						}
						executor.runScript(AppScripts.INSTANCE.getJsSourceCode(attachment.getAction().getJsPath()), tmpParams, attachment.getAction().getJsPath(), new OnScriptExecutedCallBack() {
							@Override
							public void onErrorResult(Throwable exception) {

							}

							@Override
							public void onSuccessResult(Object result) {

							}
						});
					} catch (IOException e) {
						e.printStackTrace();
					}
				});
			}

			llAttachments.addView(attachmentView);
		}
	}

	/**
	 * Stores the video URI and then the autoplay flag in the holder, where initialize and play
	 * read them.
	 */
	protected void setupVideoView() {
		setVideoUri();
		setVideoAutoPlay();
	}

	/**
	 * After the base handling, a visible block resumes its video if a player exists.
	 */
	@Override
	public void onBlockVisible() {
		super.onBlockVisible();
		resumeVideoEventually();
	}

	/**
	 * A hidden block pauses its video if a player exists.
	 */
	@Override
	public void onBlockHidden() {
		super.onBlockHidden();

		pauseVideoEventually();
	}

	/**
	 * A reload trigger causes no work at this level.
	 */
	@Override
	public void onReloadTriggered() {
	}

	/**
	 * Rebuilds the inner-block list from the content. Three blocks without load-previous give
	 * separator, B1, separator, B2, separator, B3; with load-previous the list starts separator,
	 * button, separator instead of the first separator.
	 */
	@Override
	protected void createInnerBlocks() {
		// All children are removed first, so repeated calls never duplicate views.
		viewHolder.llInnerBlocks.removeAllViews();

		if (getBlockContent() != null && getBlockContent().getInlineBlocks() != null
				&& !getBlockContent().getInlineBlocks().isEmpty()) {
			viewHolder.llInnerBlocks.setVisibility(View.VISIBLE);

			if (canLoadPrevious()) {
				addLoadPreviousButton(viewHolder.llInnerBlocks);
			}

			final List<BlockCreator> inlineBlocks = new ArrayList<>();
			viewId = 1;
			int blockSize = getBlockContent().getInlineBlocks().size();
			for (int i = 0; i < blockSize; i++) {
				final BlockInfo blockInfo = getBlockContent().getInlineBlocks().get(i);

				// When the load-previous button is present it brings its own separators, so the
				// top line is added only without it.
				if (i == 0 && !canLoadPrevious()) {
					ViewHelper.addSeparatorLine(viewHolder.llInnerBlocks, "#969696");
				}

				// Reusing the cached creator keeps its view and state across rebuilds; after older
				// blocks are prepended, only the new ones are created.
				BlockCreator blockCreator = getCachedBlockCreator(blockInfo);

				if (blockCreator == null) {
					// A new creator is built through createNewBlockView, setupBlockView,
					// themeBlockView and registerReloadTriggers, in that order.
					blockCreator = blockInfo.getNewBlockCreator()
					                        .createNewBlockView(viewHolder.llInnerBlocks, viewId++)
					                        .setupBlockView()
					                        .themeBlockView()
					                        .registerReloadTriggers();
				}

				final View blockView = blockCreator.getBlockView();
				// Adding a view that still has a parent throws IllegalStateException, so a reused
				// view is detached from any parent it still holds before being added.
				if (blockView.getParent() != null) {
					try {
						((ViewGroup) blockView.getParent()).removeView(blockView);
					} catch (ClassCastException ex) {
						//Parent is not a ViewGroup, so the view cannot be detached from it
					}
				}

				viewHolder.llInnerBlocks.addView(blockView);

				// Separators go between blocks only, never after the last one.
				if (i < blockSize - 1) {
					ViewHelper.addSeparatorLine(viewHolder.llInnerBlocks, "#969696");
				}

				inlineBlocks.add(blockCreator);
			}
			// The cache now holds exactly the creators on screen; creators for blocks no longer in
			// the content are dropped.
			cachedBlockCreators.clear();
			cachedBlockCreators.addAll(inlineBlocks);
		} else {
			viewHolder.llInnerBlocks.setVisibility(View.GONE);
		}
	}

	/**
	 * Null menu data leaves the view untouched; otherwise the icon's touch area is enlarged and
	 * its image loaded without caching. No click listener is set here.
	 */
	public void setupContextualMenu(@NonNull final ImageLoader imageLoader, @NonNull ImageView imageView, @Nullable final FeedContextualMenu contextualMenuData) {
		if (contextualMenuData == null) {
			return;
		}

		increaseTouchableAreaOfView(imageView, TOUCHABLE_EXTRA_SPACE);
		imageLoader.displayImage(contextualMenuData.getIconUrl(), imageView, noCacheOptions);
	}

	/**
	 * Fills the footer block, then the separator, then the toolbar actions, all from the same
	 * actions object.
	 */
	public void setupFooter(MultipleActionBlockData blockData, ViewGroup llFooterBlockContent) {
		setupFooterBlock(blockData.getActions(), llFooterBlockContent);
		showOrHideFooterLineSeparator(blockData.getActions());
		setupFooterActions(blockData.getActions());
	}

	/**
	 * With footer toolbar actions, the left container is stretched to full width and holds them;
	 * with only footer-block actions, no row is added here because setupFooterBlock shows those;
	 * otherwise the plain left and right actions are added.
	 */
	public void setupFooterActions(MultipleActionBlockData.Actions actions) {
		FeedToolbarActions feedToolbarActions = actions.getFeedToolbarActions();
		if (hasFooterActions(feedToolbarActions)) {
			expandLeftActionContainerLayout();
			addLeftActions(feedToolbarActions.getFooterActions());
		} else if (hasBlockActions(feedToolbarActions)) {
		} else {
			addLeftActions(actions.getLeftActions());
			addRightActions(actions.getRightActions());
		}
	}

	/**
	 * Footer-block actions go into the given container; without them the holder's footer block is
	 * hidden.
	 */
	public void setupFooterBlock(MultipleActionBlockData.Actions actions, ViewGroup llFooterBlockContent) {
		FeedToolbarActions feedToolbarActions = actions.getFeedToolbarActions();
		if (hasBlockActions(feedToolbarActions)) {
			addFooterBlockActions(feedToolbarActions.getFooterBlock(), llFooterBlockContent);
		} else {
			hideFooterBlock();
		}
	}

	/**
	 * The separator line above the footer appears only when footer toolbar actions exist.
	 */
	public void showOrHideFooterLineSeparator(MultipleActionBlockData.Actions actions) {
		if (hasFooterActions(actions.getFeedToolbarActions())) {
			showFooterBlockLineSeparator();
		} else {
			hideFooterBlockLineSeparator();
		}
	}

	/**
	 * The container is cleared, filled using the label-style toolbar text, then shown.
	 */
	protected void addFooterBlockActions(List footerBlock, ViewGroup llFooterBlockContent) {
		cleanActionsContainer(llFooterBlockContent);
		addFooterBlockAppScriptActions(initFooterToolbarLabel(llFooterBlockContent.getContext()), footerBlock, llFooterBlockContent);
		showFooterBlock();
	}

	@VisibleForTesting
	public void addFooterBlockAppScriptActions(FooterToolbarText footerToolbarText, List list, ViewGroup actionView) {
		addAppScriptActions(list, actionView, mBlockFooterActionListener, footerToolbarText);
	}

	/**
	 * The left row is shown or hidden for the list, cleared, then filled using the action-style
	 * toolbar text and the left-action listener.
	 */
	protected void addLeftActions(List leftActions) {
		showOrHideActionContainer(leftActions, viewHolder.mLeftActions);
		cleanActionsContainer(viewHolder.mLeftActions);
		FooterToolbarAction footerToolbarAction = new FooterToolbarAction(viewHolder.mLeftActions.getContext());
		addLeftAppScriptActions(leftActions, viewHolder.mLeftActions, footerToolbarAction);
	}

	@VisibleForTesting
	public void addLeftAppScriptActions(List list, ViewGroup actionView, FooterToolbarText footerToolbarText) {
		addAppScriptActions(list, actionView, mBlockLeftActionListener, footerToolbarText);
	}

	/**
	 * Same steps as addLeftActions, for the right row.
	 */
	protected void addRightActions(List rightActions) {
		showOrHideActionContainer(rightActions, viewHolder.mRightActions);
		cleanActionsContainer(viewHolder.mRightActions);
		FooterToolbarAction footerToolbarAction = new FooterToolbarAction(viewHolder.mRightActions.getContext());
		addRightAppScriptActions(rightActions, viewHolder.mRightActions, footerToolbarAction);
	}

	@VisibleForTesting
	public void addRightAppScriptActions(List list, ViewGroup actionView, FooterToolbarText footerToolbarText) {
		addAppScriptActions(list, actionView, mBlockRightActionListener, footerToolbarText);
	}

	/**
	 * && binds tighter than ||, so the large padding (margin_8) applies when both action rows are
	 * not visible or when the inner blocks are visible; otherwise the small padding (margin_4).
	 * The action rows' parent must be a ConstraintLayout.
	 */
	protected void applyBottomPadding() {
		if (viewHolder.mLeftActions.getVisibility() != View.VISIBLE
				&& viewHolder.mRightActions.getVisibility() != View.VISIBLE
				|| viewHolder.llInnerBlocks.getVisibility() == View.VISIBLE) {
			((ConstraintLayout) viewHolder.mLeftActions.getParent()).setPadding(0, 0, 0, getBottomPadding(false));
		} else {
			((ConstraintLayout) viewHolder.mLeftActions.getParent()).setPadding(0, 0, 0, getBottomPadding(true));
		}
	}

	/**
	 * getDimension returns pixels as a float; the cast truncates it, so 10.5px becomes 10.
	 */
	protected int getBottomPadding(boolean withActions) {
		int smallPadding = (int) viewHolder.blockContentView.getContext().getResources().getDimension(R.dimen.margin_4);
		int largePadding = (int) viewHolder.blockContentView.getContext().getResources().getDimension(R.dimen.margin_8);
		return withActions ? smallPadding : largePadding;
	}

	/**
	 * Full width and wrapping height let the footer actions span the whole row; called before they
	 * are added.
	 */
	@VisibleForTesting
	public void expandLeftActionContainerLayout() {
		ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) viewHolder.mLeftActions.getLayoutParams();
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		viewHolder.mLeftActions.setLayoutParams(layoutParams);
	}

	/**
	 * An empty list hides the moderator footer and its separator; otherwise both are shown and the
	 * buttons rebuilt from scratch.
	 */
	public void setupModeratorToolbar(ViewGroup llFooterBlock, List<AppScriptButton> buttonList) {
		if (buttonList.isEmpty()) {
			llFooterBlock.setVisibility(View.GONE);
			hideModeratorBlockLineSeparator();
		} else {
			llFooterBlock.setVisibility(View.VISIBLE);
			showModeratorBlockLineSeparator();

			cleanActionsContainer(llFooterBlock);
			addModeratorButtons(llFooterBlock, buttonList);
		}
	}

	/**
	 * loadImageSync fetches each icon on the calling thread before its button is built, so buttons
	 * appear only after all icons are loaded.
	 */
	@VisibleForTesting
	public void addModeratorButtons(ViewGroup llFooterBlock, List<AppScriptButton> buttonList) {
		Context context = llFooterBlock.getContext();
		ImageLoader imageLoader = getImageLoader();
		for (AppScriptButton button : buttonList) {
			llFooterBlock.addView(createModeratorButton(context, imageLoader.loadImageSync(button.getIconUrl()), button));
		}
	}

	@VisibleForTesting
	public ViewGroup createModeratorButton(Context context, Bitmap icon, AppScriptButton button) {
		ViewGroup buttonView = initModeratorButtonView(context, icon, button.getLabel(), button.isSelected());
		initClickListenerForModeratorButton(buttonView, button);
		return buttonView;
	}

	/**
	 * Zero width with weight 1 shares the row equally, so three buttons each get a third. A
	 * selected button gets the selected background and text color; an unselected one changes only
	 * the text color and keeps the layout's own background.
	 */
	@VisibleForTesting
	public ViewGroup initModeratorButtonView(Context context, Bitmap icon, String label, boolean isSelected) {
		ViewGroup buttonView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.feed_admin_button, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		params.weight = 1f;
		buttonView.setLayoutParams(params);

		ImageView actionImage = buttonView.findViewById(R.id.feedModeratorActionImage);
		TextView actionLabel = buttonView.findViewById(R.id.feedModeratorActionLabel);
		actionLabel.setText(label);
		actionImage.setImageBitmap(icon);

		if (isSelected) {
			buttonView.setSelected(true);
			buttonView.setBackgroundColor(context.getResources().getColor(R.color.admin_bar_button_background_color_selected));
			actionLabel.setTextColor(context.getResources().getColor(R.color.admin_bar_text_color_selected));
		} else {
			buttonView.setSelected(false);
			actionLabel.setTextColor(context.getResources().getColor(R.color.admin_bar_text_color_unselected));
		}

		return buttonView;
	}

	/**
	 * On success the returned buttons are sorted by order, stored as the block's moderator actions
	 * and the toolbar is rebuilt; errors are only logged. Arrays.asList wraps the array, so
	 * sorting the first list also sorts the array the second list reads: orders [3, 1, 2] are
	 * rebuilt as 1, 2, 3.
	 */
	@VisibleForTesting
	public void initClickListenerForModeratorButton(ViewGroup buttonView, AppScriptButton button) {
		buttonView.setOnClickListener(new AppScriptButtonClickListener(button, viewHolder, getBlockInfo(), new AppScriptButtonClickListener.OnResult() {
			@Override
			public void onError(Throwable exception, BlockCreator.BlockViewHolder holder, BlockInfo blockInfo) {
				Timber.w(exception);
			}

			@Override
			public void onSuccess(BlockCreator.BlockViewHolder holder, AppScriptButton clickedButton, BlockInfo blockInfo, AppScriptButton[] actions) {
				// The update is posted so the toolbar is rebuilt on the holder view's UI thread.
				holder.blockContentView.post(() -> {
					List<AppScriptButton> moderatorActions = Arrays.asList(actions);
					Collections.sort(moderatorActions, (first, second) -> Integer.compare(first.getOrder(), second.getOrder()));
					TopLevelFeedBlockCreator.this.getBlockData().getActions().setModeratorActions(moderatorActions);
					TopLevelFeedBlockCreator.this.setupModeratorToolbar(((FeedViewHolder) holder).moderatorFooter, Arrays.asList(actions));
				});
			}
		}));
	}

	@VisibleForTesting
	public FooterToolbarLabel initFooterToolbarLabel(Context context) {
		return new FooterToolbarLabel(context);
	}

	@VisibleForTesting
	public void showFooterBlock() {
		viewHolder.llFooterBlock.setVisibility(View.VISIBLE);
	}

	@VisibleForTesting
	public void hideFooterBlock() {
		viewHolder.llFooterBlock.setVisibility(View.GONE);
	}

	@VisibleForTesting
	public void showFooterBlockLineSeparator() {
		viewHolder.footerBlockLineSeparatorView.setVisibility(View.VISIBLE);
	}

	@VisibleForTesting
	public void hideFooterBlockLineSeparator() {
		viewHolder.footerBlockLineSeparatorView.setVisibility(View.GONE);
	}

	@VisibleForTesting
	public void showModeratorBlockLineSeparator() {
		viewHolder.moderatorBarBlockLineSeparatorView.setVisibility(View.VISIBLE);
	}

	@VisibleForTesting
	public void hideModeratorBlockLineSeparator() {
		viewHolder.moderatorBarBlockLineSeparatorView.setVisibility(View.GONE);
	}

	/**
	 * Delegates to ViewUtils; kept as its own method so tests can reach it.
	 */
	@VisibleForTesting
	public void increaseTouchableAreaOfView(View view, int extraSpace) {
		ViewUtils.INSTANCE.changeTouchableAreaOfView(view, extraSpace);
	}

	/**
	 * Sets the title as the content's title text, followed, when a channel with a non-empty name
	 * exists, by a space, its preposition, a space and its name, all in the topic color; title
	 * "Team", preposition "in" and name "News" give "Team in News".
	 */
	protected void setupPaxNameAndFeedChannel(TextView tvTitle) {
		final String paxName = getBlockContent().getTitleText();
		int textTopicColor = getTextTopicColor();

		SpannableString paxNameStyled = new SpannableString(paxName);
		paxNameStyled.setSpan(
				new ForegroundColorSpan(textTopicColor),
				0, paxName.length(), 0);

		final FeedChannel feedTopic = getBlockContent().getFeedChannel();
		if (feedTopic == null || feedTopic.getName().isEmpty()) {
			tvTitle.setText(paxNameStyled);
			return;
		}

		SpannableString topicTypeStyled = new SpannableString(feedTopic.getPreposition());
		topicTypeStyled.setSpan(
				new ForegroundColorSpan(textTopicColor),
				0, feedTopic.getPreposition().length(), 0);

		SpannableString topicNameStyled = new SpannableString(feedTopic.getName());
		topicNameStyled.setSpan(
				new ForegroundColorSpan(textTopicColor),
				0, feedTopic.getName().length(), 0);

		tvTitle.setText(TextUtils.concat(paxNameStyled, " ", topicTypeStyled, " ", topicNameStyled));
	}

	/**
	 * When text is too long, it will be cut at some point and "Show more" button will be shown.
	 * When user clicks on "Show more", then the whole text will be visible.
	 */
	protected void placeText(final String fullText, final TextView tvDescription, final TextView tvShowMore, View content, final boolean showFullText) {
		// The content view is anchored below the last visible text: the description, or the
		// show-more control when text is cut. A GONE view in ConstraintLayout collapses, so
		// anchoring to a hidden description still places the content right after what precedes it.
		final ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) content.getLayoutParams();

		if (TextUtils.isEmpty(fullText)) {
			tvDescription.setVisibility(View.GONE);
			tvShowMore.setVisibility(View.GONE);

			layoutParams.topToBottom = tvDescription.getId();
		} else {
			tvDescription.setVisibility(View.VISIBLE);
			tvDescription.setText(fullText);
			tvDescription.setContentDescription(fullText);

			// A 200-character text shows in full; 201 characters are cut to the first 200 plus
			// "...".
			if (showFullText || fullText.length() <= ELLIPSIZE_MAX_CHARS) {
				tvShowMore.setVisibility(View.GONE);

				layoutParams.topToBottom = tvDescription.getId();
			} else {
				tvDescription.setText(fullText.substring(0, ELLIPSIZE_MAX_CHARS) + "...");

				tvShowMore.setTextColor(Themer.getColorPrimary());
				tvShowMore.setVisibility(View.VISIBLE);
				layoutParams.topToBottom = tvShowMore.getId();
				// The click stores showFullText in the content, so later binds pass true, then
				// redraws this text at once with the full version.
				tvShowMore.setOnClickListener(v -> {
					getBlockContent().setShowFullText(true);
					placeText(fullText, tvDescription, tvShowMore, content, true);
				});
			}

			// Links are applied to whichever text ended up in the view; an
			// IndexOutOfBoundsException from this step is logged and the text is kept.
			try {
				FeedHelper.applyFeedLinks(tvDescription, getBlockContent().getLinks(), getActions().getLinks());
			} catch (IndexOutOfBoundsException ex) {
				PrireRoLog.e(getClass().getSimpleName(), "Error while applying feed links: ", ex);
			}
		}
	}

	/**
	 * True when the block theme defines the topic text color key.
	 */
	public boolean hasTextColor() {
		return getBlockData().getBlockTheme().has(THEME_TEXT_COLOR_TOPIC_KEY);
	}

	/**
	 * The block theme value wins, parsed by the theme helper; without it the resource title color
	 * is used.
	 */
	@VisibleForTesting
	public int getTextTopicColor() {
		// First try to get the color from the block data
		if (hasTextColor()) {
			return parseColor(getBlockData().getBlockTheme().get(THEME_TEXT_COLOR_TOPIC_KEY).asText());
		}

		return app.getResources().getColor(R.color.social_feed_title);
	}

	@VisibleForTesting
	public void setViewHolder(H viewHolder) {
		this.viewHolder = viewHolder;
	}

	/**
	 * Shows a popup anchored to the given view with one item per action label; a click runs the
	 * matching action's script.
	 */
	protected void showContextualMenu(View view, FeedContextualMenu contextualMenuData) {
		final PopupMenu popup = new PopupMenu(view.getContext(), view);
		addContextualMenuItems(popup, contextualMenuData.getActions());
		popup.setOnMenuItemClickListener(getContextualMenuItemClickListener(contextualMenuData.getActions()));
		popup.show();
	}

	/**
	 * Runs the script of each action whose label is == the clicked item's title; without a
	 * scheduler, fromIterable emits on the calling thread. Returns false, so the click is not
	 * reported as handled.
	 */
	@VisibleForTesting
	public PopupMenu.OnMenuItemClickListener getContextualMenuItemClickListener(List<FeedContextualMenuAction> popList) {
		return item -> {
			Observable.fromIterable(popList)
			          .filter(action -> action.getLabel() == item.getTitle())
			          .subscribe(this::runContextualMenuAppScript);
			return false;
		};
	}

	/**
	 * Builds the script info from the action's path and params; failures are logged and the result
	 * is ignored.
	 */
	@VisibleForTesting
	public void runContextualMenuAppScript(FeedContextualMenuAction action) {
		AppScriptInfo appScriptInfo = AppScriptInfo.fromPathAndParams(action.getPath(), action.getParams());
		AsExecutors.getAsExecutor().runScript(appScriptInfo, new OnScriptExecutedCallBack() {
			@Override
			public void onErrorResult(Throwable exception) {
				Timber.w(exception);
			}

			@Override
			public void onSuccessResult(Object result) {

			}
		});
	}

	/**
	 * Each entry is converted to an AppScriptButton and adds itself to the container with the
	 * given listener and text style, in list order; an empty list, as isActionListEmpty judges it,
	 * adds nothing.
	 */
	@VisibleForTesting
	public void addAppScriptActions(List list, ViewGroup actionView, AppScriptButtonClickListener.OnResult listener, FooterToolbarText footerToolbarText) {
		AppScriptButton button;
		if (!isActionListEmpty(list)) {
			int buttonSize = list.size();
			for (int i = 0; i < buttonSize; i++) {
				button = objectMapper.convertValue(list.get(i), AppScriptButton.class);
				button.addAction(actionView, viewHolder, getBlockInfo(), listener, footerToolbarText);
			}
		}
	}

	/**
	 * Menu items are added in list order, each titled with the action's label.
	 */
	@VisibleForTesting
	public void addContextualMenuItems(PopupMenu popup, List<FeedContextualMenuAction> popList) {
		for (FeedContextualMenuAction mp : popList) {
			popup.getMenu().add(mp.getLabel());
		}
	}

	/**
	 * Delegates to the theme helper; its result is returned as an Integer.
	 */
	@VisibleForTesting
	public Integer parseColor(String color) {
		return themeHelper.parseColor(color);
	}

	/**
	 * After the base class, each cached inner-block creator is unregistered as well.
	 */
	@Override
	public void unregisterFromChanges() {
		super.unregisterFromChanges();
		for (BlockCreator cachedBlockCreator : cachedBlockCreators) {
			cachedBlockCreator.unregisterFromChanges();
		}
	}

	/**
	 * Binds the block's views by id and implements ToroPlayer so a Toro container can drive
	 * playback. The player helper is created lazily in initialize and set to null in release; the
	 * creator fills videoUri and isAutoPlayVideo before the container uses them.
	 */
	public static class FeedViewHolder extends BlockCreator.BlockViewHolder implements ToroPlayer {
		/**
		 * Passed to setControllerShowTimeoutMs; PlayerView treats a non-positive timeout as never
		 * hiding the controller on its own.
		 */
		private static final int VIDEO_CONTROLLER_INDEFINITELY_TIMEOUT = -1;

		protected ConstraintLayout mainLayout;
		final ImageView imageView;
		protected final LinearLayout llAttachments;
		protected final LinearLayout llInnerBlocks;
		protected LinearLayout mLeftActions;
		protected LinearLayout mRightActions;

		final TextView supplementaryText;
		final RelativeLayout imageLayout;
		final ProgressBar imageProgress;
		final PlayerView playerVideoView;
		final View footerBlockLineSeparatorView;

		final View moderatorBarBlockLineSeparatorView;
		protected final LinearLayout moderatorFooter;
		protected LinearLayout llFooterBlock;

		/**
		 * Autoplay loops the video with repeat mode ONE; without autoplay, play shows the controls
		 * and pauses.
		 */
		boolean isAutoPlayVideo;
		Uri videoUri;
		protected ExoPlayerViewHelper exoPlayerViewHelper;

		/**
		 * The spinner hides once playback is requested, and the thumbnail hides when the first
		 * frame is rendered, so the image covers the player until real video is drawn.
		 */
		private Playable.EventListener playableEventListener = new Playable.DefaultEventListener() {
			@Override
			public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
				if (playWhenReady) {
					hideProgressBar();
				}
			}

			@Override
			public void onRenderedFirstFrame() {
				super.onRenderedFirstFrame();

				hideThumbnail();
			}
		};

		/**
		 * Every view is looked up once here; layouts that lack one of these ids leave that field
		 * null.
		 */
		public FeedViewHolder(ViewGroup block) {
			super(block);
			mainLayout = block.findViewById(R.id.tvMainLayout);

			supplementaryText = block.findViewById(R.id.tvSupplementary);
			llFooterBlock = block.findViewById(R.id.llFooterBlock);
			footerBlockLineSeparatorView = block.findViewById(R.id.footerBlockLineSeparator);
			mLeftActions = block.findViewById(R.id.llLeftActions);
			mRightActions = block.findViewById(R.id.llRightActions);
			moderatorBarBlockLineSeparatorView = block.findViewById(R.id.moderatorBarBlockLineSeparator);
			moderatorFooter = block.findViewById(R.id.llModeratorFooter);
			llAttachments = block.findViewById(R.id.llAttachments);
			llInnerBlocks = block.findViewById(R.id.llInnerBlocks);

			imageLayout = block.findViewById(R.id.rlImage);
			imageView = block.findViewById(R.id.ivImage);
			imageProgress = block.findViewById(R.id.imageProgress);
			playerVideoView = block.findViewById(R.id.pvVideo);
		}

		//region Toro manager methods
		@NonNull
		@Override
		public PlaybackInfo getCurrentPlaybackInfo() {
			// Before a player exists an empty PlaybackInfo is returned, so playback starts from
			// the beginning.
			return exoPlayerViewHelper != null ? exoPlayerViewHelper.getLatestPlaybackInfo() : new PlaybackInfo();
		}

		@Override
		public int getPlayerOrder() {
			// The player's order is its adapter position, so the container ranks players by their
			// place in the list.
			return getAdapterPosition();
		}

		@NonNull
		@Override
		public View getPlayerView() {
			return playerVideoView;
		}

		/**
		 * Runs only with a non-null URI whose path is non-empty. The helper is created once and
		 * reused until release; the spinner shows until playback starts, then listeners and the
		 * repeat mode are set.
		 */
		@Override
		public void initialize(@NonNull Container container, @NonNull PlaybackInfo playbackInfo) {
			if (videoUri != null && !videoUri.getPath().isEmpty()) {
				if (exoPlayerViewHelper == null) {
					exoPlayerViewHelper = new ExoPlayerViewHelper(this, videoUri);
				}

				exoPlayerViewHelper.initialize(container, playbackInfo);
				showProgressBar();

				addListeners();
				setVideoPlayerRepeatMode();
			}
		}

		@Override
		public boolean isPlaying() {
			return exoPlayerViewHelper != null && exoPlayerViewHelper.isPlaying();
		}

		@Override
		public void pause() {
			if (exoPlayerViewHelper != null) {
				exoPlayerViewHelper.pause();
			}
		}

		/**
		 * Video always plays muted. Without autoplay it starts and is then paused right away with
		 * the controls shown, so the user chooses when to play.
		 */
		@Override
		public void play() {
			if (exoPlayerViewHelper != null) {
				shouldMuteVideo(true);

				exoPlayerViewHelper.play();

				if (!isAutoPlayVideo) {
					//if autoplay isn't enabled, then show controller and pause video
					showVideoControls();
				}
			}
		}

		@Override
		public boolean wantsToPlay() {
			// The container may start this player only when at least 85% of its area is visible;
			// at 80% this returns false.
			return ToroUtil.visibleAreaOffset(this, itemView.getParent()) >= 0.85;
		}

		/**
		 * Removes the listener and releases the player, then drops the helper so the next
		 * initialize builds a new one; the thumbnail is shown again in every case.
		 */
		@Override
		public void release() {
			if (exoPlayerViewHelper != null) {
				exoPlayerViewHelper.removeEventListener(playableEventListener);
				exoPlayerViewHelper.release();

				exoPlayerViewHelper = null;
			}

			showThumbnail();
		}

		/**
		 * A press shorter than the system tap timeout opens the full-screen video. Returning true
		 * consumes every event, so the player view's own touch handling never receives them.
		 */
		@SuppressLint("ClickableViewAccessibility")
		private void addListeners() {
			exoPlayerViewHelper.addEventListener(playableEventListener);
			playerVideoView.setOnTouchListener(new View.OnTouchListener() {
				private long startClickTime;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						startClickTime = System.currentTimeMillis();
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						if (System.currentTimeMillis() - startClickTime < ViewConfiguration.getTapTimeout()) {
							showExpandedVideoDialog();
						}
					}
					return true;
				}
			});
		}

		private void hideProgressBar() {
			imageProgress.setIndeterminate(false);
			imageProgress.setVisibility(View.GONE);
		}

		private void hideThumbnail() {
			imageView.setVisibility(View.INVISIBLE);
		}

		/**
		 * getPlayer is read after the helper's initialize, which attaches a player to this view.
		 */
		private void setVideoPlayerRepeatMode() {
			if (isAutoPlayVideo) {
				playerVideoView.getPlayer().setRepeatMode(Player.REPEAT_MODE_ONE);
			} else {
				playerVideoView.getPlayer().setRepeatMode(Player.REPEAT_MODE_OFF);
			}
		}

		private void shouldMuteVideo(boolean shouldMute) {
			if (exoPlayerViewHelper != null) {
				if (shouldMute) {
					exoPlayerViewHelper.setVolume(0);
				} else {
					exoPlayerViewHelper.setVolume(1.0f);
				}
			}
		}

		/**
		 * Only an activity found from the player's context that is a PrireRoActivity can host the
		 * full-screen video; otherwise the tap does nothing.
		 */
		private void showExpandedVideoDialog() {
			Activity activity = ContextHelper.searchForActivity(playerVideoView.getContext());
			if (activity == null || !(activity instanceof PrireRoActivity)) {
				return;
			}

			PrireRoActivity prireRoActivity = (PrireRoActivity) activity;
			FeedHelper.showFullScreenVideo(prireRoActivity.getSupportFragmentManager(), videoUri);
		}

		private void showProgressBar() {
			imageProgress.setIndeterminate(true);
			imageProgress.setVisibility(View.VISIBLE);
		}

		private void showThumbnail() {
			imageView.setVisibility(View.VISIBLE);
		}

		/**
		 * Shows the controller without hiding it again and pauses the video.
		 */
		private void showVideoControls() {
			// The controller stays visible until the user acts: auto-show is off, the timeout
			// never fires and touches do not hide it; then the video is paused.
			playerVideoView.setUseController(true);
			playerVideoView.setControllerAutoShow(false);
			playerVideoView.setControllerShowTimeoutMs(VIDEO_CONTROLLER_INDEFINITELY_TIMEOUT);
			playerVideoView.setControllerHideOnTouch(false);
			playerVideoView.showController();

			exoPlayerViewHelper.pause();
		}
		//endregion
	}
}
