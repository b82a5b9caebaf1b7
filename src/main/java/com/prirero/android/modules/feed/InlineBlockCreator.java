/*
 * Builds and refreshes a feed block that shows one inline entry: avatar, title, time, message and
 * an optional image or video, with a footer of script-driven buttons and a list of nested child
 * blocks. setupBlockView fills the view holder, then setupFooter builds the action row, and
 * createInnerBlocks lays out the children in llInnerBlocks, reusing child creators cached from the
 * previous pass. When a previous page exists, a load-more button runs a script with that page,
 * prepends the returned blocks and rebuilds the children on the UI thread. The isLoading flag
 * blocks new clicks while a request runs.
 */
package com.prirero.android.modules.feed;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.VisibleForTesting;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.TextViewCompat;

import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.AsExecutors;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.feeds.VideoFeedStorageManager;
import com.prirero.android.fragments.dialogs.feed.FeedExpandedVideoDialogFragment;
import com.prirero.android.helpers.ContextHelper;
import com.prirero.android.helpers.FeedHelper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.helpers.ViewHelper;
import com.prirero.android.models.AppScriptButton;
import com.prirero.android.models.AppScriptButtonClickListener;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.block.AdjustableSizeBlockInfo;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.BlockInfo;
import com.prirero.android.models.block.MultipleActionBlockData;
import com.prirero.android.modules.feed.data.InlineContent;
import com.prirero.android.modules.feed.toolbar.FooterToolbarAction;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.NativeArray;

public class InlineBlockCreator extends BaseFeedBlockCreator<InlineContent, InlineBlockCreator.InlineBlockViewHolder> {

    /**
     * Tag attached to the load-more button view built in addLoadMoreNestedBlocksButton.
     */
    private static final String VIEW_TAG_LOAD_MORE_INNER_BLOCKS = "LoadMoreInnerBlocks";

    /**
     * Level value of a top-level block, compared in setupBlockView; also the first view id handed
     * to child creators, which then get 1, 2, 3 and so on in createInnerBlocks.
     */
    private static final int TOP_LEVEL = 1;
    /**
     * Set while a load-more script runs and cleared on success, on script error and when reading
     * the script throws IOException; a click while it is set does nothing.
     */
    boolean isLoading = false;
    /**
     * Next id passed to createNewBlockView; reset to TOP_LEVEL at the start of each
     * createInnerBlocks pass and increased only when a new child creator is built.
     */
    int viewId = TOP_LEVEL;
    /**
     * Child creators from the last createInnerBlocks pass, in display order; searched by
     * getCachedBlockCreator so existing child views are reused, and walked by
     * unregisterFromChanges.
     */
    private List<BlockCreator> cachedBlockCreators = new ArrayList<>();

    InlineBlockCreator() {
    }

    /**
     * True only when a load-previous action exists and the previous page is non-null and
     * non-empty; the && order keeps size() from being called on a null page.
     */
    private boolean canLoadMoreNestedBlocks() {
        return getActions().getLoadPrevious() != null &&
                getBlockContent().getPreviousPage() != null &&
                getBlockContent().getPreviousPage().size() > 0;
    }

    private boolean hasNestedBlocks() {
        return !getBlockContent().getInlineBlocks().isEmpty();
    }

    /**
     * The click listener is set only when setVideoUri produced a URI, so this must run after it.
     */
    private void setVideoListeners() {
        if (viewHolder.videoUri != null) {
            viewHolder.imageLayout.setOnClickListener(view -> showExpandedVideoDialog());
        }
    }

    /**
     * A null or empty video URL clears the URI, so a reused holder does not keep another block's
     * video. Otherwise the storage manager queues the download and returns a File, and the URI
     * points at that file.
     */
    private void setVideoUri() {
        if (getBlockContent().getVideoUrl() == null || getBlockContent().getVideoUrl().isEmpty()) {
            viewHolder.videoUri = null;
        } else {
            File file = new VideoFeedStorageManager().enqueueVideoRequest(getBlockContent().getVideoUrl(), app);
            viewHolder.videoUri = Uri.fromFile(file);
        }
    }

    /**
     * Order matters: the URI is set first because setVideoListeners checks it, and placeImage
     * later in setupBlockView reads the same field.
     */
    private void setupVideoView() {
        setVideoUri();
        showPlayFullScreenVideoIcon();
        setVideoListeners();
    }

    /**
     * Looks up the hosting activity from the image view's context rather than holding an activity
     * reference.
     */
    private void showExpandedVideoDialog() {
        Activity activity = ContextHelper.searchForActivity(viewHolder.ivImage.getContext());
        // The dialog needs a fragment manager from PrireRoActivity; in any other context the click
        // does nothing.
        if (activity != null && activity instanceof PrireRoActivity && viewHolder.videoUri != null) {

            FeedExpandedVideoDialogFragment videoDialogFragment = FeedExpandedVideoDialogFragment.newInstance(viewHolder.videoUri.toString());
            videoDialogFragment.show(((PrireRoActivity) activity).getSupportFragmentManager(), "FeedExpandedVideoDialog");
        }
    }

    /**
     * Shows the play overlay when the content is marked as video; this method never hides it.
     */
    private void showPlayFullScreenVideoIcon() {
        if (getBlockContent().isVideoContent()) {
            viewHolder.playFullScreenVideo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Result handler shared by every footer button this creator adds. On success it ignores a
     * returned button with neither icon nor label; otherwise it replaces, in the clicked block's
     * left actions, the entry whose order equals the returned button's order, then rebuilds this
     * block's footer.
     */
    private AppScriptButtonClickListener.OnResult mBlockLeftActionListener = new AppScriptButtonClickListener.OnResult() {
        @Override
        public void onSuccess(BlockCreator.BlockViewHolder holder, AppScriptButton button, BlockInfo blockInfo, AppScriptButton[] appScriptButton) {
            if (button.getIconUrl() == null && button.getLabel() == null) {
                // no buttons to add
                return;
            }

            AdjustableSizeBlockInfo innerInfo = (AdjustableSizeBlockInfo) blockInfo;
            List<AppScriptButton> leftBlockActions = innerInfo.getEmbeddedBlockData().getActions().getLeftActions();
            MultipleActionBlockData.Actions clickedBlockActions = ((MultipleActionBlockData) getBlockInfo().getEmbeddedBlockData()).getActions();

            for (int i = 0; i < leftBlockActions.size(); i++) {
                // Entries may be deserialized maps rather than AppScriptButton objects, so each is
                // converted before its order is read. Example: a returned button with order 2
                // replaces the entry at whatever index holds order 2.
                AppScriptButton currentButton = ObjectMapperFactory.getObjectMapper().convertValue(leftBlockActions.get(i), AppScriptButton.class);
                if (currentButton.getOrder() == button.getOrder()) {
                    leftBlockActions.set(i, button);
                    // The footer rebuild is posted to the content view so it runs on the UI
                    // thread; only the first match is replaced because of the break.
                    holder.blockContentView.post(() -> setupFooter(clickedBlockActions, ((InlineBlockViewHolder) holder).llActions));
                    break;
                }
            }
        }

        // A failed script leaves the footer unchanged.
        @Override
        public void onError(Throwable throwable, BlockCreator.BlockViewHolder caller, BlockInfo blockInfo) {
        }
    };

    /**
     * Converts entries that are not already AppScriptButton into one, then adds each to the
     * container with the same holder, block info, result listener and toolbar. Before the first
     * button the toolbar is told to drop the left parent padding and keep the right; the same
     * toolbar is reused, so those flags stay set for the later buttons.
     */
    @VisibleForTesting
    public void addAppScriptActions(List<AppScriptButton> actionList, ViewGroup actionsContainer, FooterToolbarAction actionToolbar) {
        for (int i = 0; i < actionList.size(); i++) {
            AppScriptButton button;
            if (actionList.get(i) instanceof AppScriptButton) {
                button = (AppScriptButton) actionList.get(i);
            } else {
                button = ObjectMapperFactory.getObjectMapper().convertValue(actionList.get(i), AppScriptButton.class);
            }

            if (i == 0) {
                actionToolbar.setRemoveLeftParentPadding(true);
                actionToolbar.setRemoveRightParentPadding(false);
                button.addAction(actionsContainer, viewHolder, getBlockInfo(), mBlockLeftActionListener, actionToolbar);
            } else {
                button.addAction(actionsContainer, viewHolder, getBlockInfo(), mBlockLeftActionListener, actionToolbar);
            }
        }
    }

    @VisibleForTesting
    public void addLeftAppScriptActions(List<AppScriptButton> actionList, ViewGroup actionsContainer) {
        // A new toolbar per footer build, made through an overridable method so tests can supply
        // their own.
        FooterToolbarAction actionToolbar = initFooterToolbarAction(actionsContainer.getContext());
        addAppScriptActions(actionList, actionsContainer, actionToolbar);
    }

    protected void addLoadMoreNestedBlocksButton() {
        final TextView btnLoadNestedBlocks = new TextView(viewHolder.blockContentView.getContext());
        TextViewCompat.setTextAppearance(btnLoadNestedBlocks, R.style.SocialFeed_InlineButton);
        ViewHelper.setBackgroundSelector(btnLoadNestedBlocks, false);
        btnLoadNestedBlocks.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        btnLoadNestedBlocks.setGravity(Gravity.CENTER);
        // 4 dp converted to pixels for the screen density; for example density 2.0 gives 8 px top
        // and bottom.
        int verticalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, btnLoadNestedBlocks.getResources().getDisplayMetrics());
        btnLoadNestedBlocks.setPadding(0, verticalPadding, 0, verticalPadding);
        btnLoadNestedBlocks.setTag(VIEW_TAG_LOAD_MORE_INNER_BLOCKS);
        // The label comes from the load-previous action; createInnerBlocks calls this only after
        // canLoadMoreNestedBlocks confirmed that action is non-null.
        btnLoadNestedBlocks.setText(getActions().getLoadPrevious().getLabel());
        themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Regular.getWeight(), btnLoadNestedBlocks);

        btnLoadNestedBlocks.setOnClickListener(v -> {
            // Ignores clicks while a request is already running.
            if (isLoading) {
                return;
            }
            isLoading = true;
            // The button switches to a loading label, info color and no background as feedback
            // while the script runs.
            btnLoadNestedBlocks.setText(TrHelper.getInstance().findBundled("general.loading_data"));
            btnLoadNestedBlocks.setTextColor(btnLoadNestedBlocks.getResources().getColor(R.color.social_feed_text_info));
            btnLoadNestedBlocks.setBackground(null);

            AsExecutor asExecutor = AsExecutors.getAsExecutor();

            try {
                // Reads the script from this block's embedded data, so the block info must be an
                // AdjustableSizeBlockInfo or the cast throws.
                AppScriptInfo loadNestedBlocks = ((AdjustableSizeBlockInfo) getBlockInfo()).getEmbeddedBlockData().getActions().getLoadPrevious();
                Map<String, Object> params = new HashMap<>();
                // The action's own params are copied first so that the page value put next
                // replaces any page entry they contain.
                if (loadNestedBlocks.getParams() != null) {
                    params.putAll(loadNestedBlocks.getParams());
                }

                // always pass page as a parameter
                params.put("page", getBlockContent().getPreviousPage());

                // Loading the JS source can throw IOException, which the catch below handles by
                // ending the loading state.
                asExecutor.runScript(AppScripts.INSTANCE.getJsSourceCode(loadNestedBlocks.getJsPath()), params,
                        loadNestedBlocks.getJsPath(), new OnScriptExecutedCallBack() {
                            @Override
                            public void onErrorResult(Throwable exc) {
                                isLoading = false;
                            }

                            @Override
                            public void onSuccessResult(Object result) {
                                isLoading = false;
                                // Only a NativeArray result adds blocks; each element is converted
                                // to InlineBlockInfo in array order. Any other result just ends
                                // the loading state.
                                if (result instanceof NativeArray) {
                                    NativeArray array = (NativeArray) result;
                                    List<InlineBlockInfo> blocks = new ArrayList<>();
                                    for (int i = 0; i < array.getLength(); i++) {
                                        blocks.add(ObjectMapperFactory.getObjectMapper().convertValue(array.get(i), InlineBlockInfo.class));
                                    }
                                    // New blocks are prepended at index 0 because they are an
                                    // earlier page shown above the current ones; the views are
                                    // then rebuilt on the UI thread so they show at once.
                                    viewHolder.llInnerBlocks.post(() -> {
                                        getBlockContent().getInlineBlocks().addAll(0, blocks);
                                        createInnerBlocks();
                                    });
                                }
                            }
                        });
            } catch (IOException e) {
                e.printStackTrace();
                isLoading = false;
            }
        });

        // draw line then the button
        ViewHelper.addSeparatorLine(viewHolder.llInnerBlocks, "#969696");
        viewHolder.llInnerBlocks.addView(btnLoadNestedBlocks);

        if (!getBlockContent().getInlineBlocks().isEmpty()) {
            // draw line after the button only if inner blocks page is not empty
            ViewHelper.addSeparatorLine(viewHolder.llInnerBlocks, "#969696");
        }
    }

    /**
     * Rebuilds the child list from scratch each time. With a previous page the layout is line,
     * button, line, then children; otherwise a line before the first child. Lines go between
     * children, none after the last. Example with children A, B, C and no more pages: line, A,
     * line, B, line, C.
     */
    @Override
    protected void createInnerBlocks() {
        viewHolder.llInnerBlocks.removeAllViews();

        if (canLoadMoreNestedBlocks()) {
            addLoadMoreNestedBlocksButton();
        }

        // With no children the method returns before the cache is replaced, so the cache keeps its
        // old creators.
        if (!hasNestedBlocks()) {
            return;
        }

        List<BlockCreator> mNewCachedBlockCreators = new ArrayList<>();

        viewId = TOP_LEVEL;
        int innerBlocksSize = getBlockContent().getInlineBlocks().size();
        for (int i = 0; i < innerBlocksSize; i++) {

            if (i == 0 && !canLoadMoreNestedBlocks()) {
                ViewHelper.addSeparatorLine(viewHolder.llInnerBlocks, "#969696");
            }

            BlockInfo blockInfo = getBlockContent().getInlineBlocks().get(i);

            // A cached creator keeps its view and id; only a new creator uses the next viewId and
            // gets the load animation.
            BlockCreator blockCreator = getCachedBlockCreator(blockInfo);
            boolean created = false;

            if (blockCreator == null) {
                blockCreator = blockInfo.getNewBlockCreator()
                        .createNewBlockView(viewHolder.llInnerBlocks, viewId++).setupBlockView().themeBlockView();
                created = true;
            }

            View newBlockView = blockCreator.getBlockView();

            // removeAllViews above detached the cached views, so they are re-added here; the
            // parent check avoids adding a view that already has a parent, which Android rejects.
            if (newBlockView.getParent() == null) {
                viewHolder.llInnerBlocks.addView(newBlockView);
            }

            if (created) {
                FeedHelper.animateInlineOnLoad(newBlockView);
            }

            if (i < innerBlocksSize - 1) {
                ViewHelper.addSeparatorLine(viewHolder.llInnerBlocks, "#969696");
            }

            mNewCachedBlockCreators.add(blockCreator);
        }

        // The cache now holds only this pass's creators, so creators for blocks no longer present
        // are dropped from it.
        cachedBlockCreators.clear();
        cachedBlockCreators.addAll(mNewCachedBlockCreators);
    }

    /**
     * Linear scan returning the first cached creator whose isFromBlockInfo matches, or null when
     * none does.
     */
    public BlockCreator getCachedBlockCreator(BlockInfo blockInfo) {
        for (BlockCreator bc : cachedBlockCreators) {
            if (bc.isFromBlockInfo(blockInfo)) {
                return bc;
            }
        }

        return null;
    }

    @VisibleForTesting
    public FooterToolbarAction initFooterToolbarAction(Context context) {
        return new FooterToolbarAction(context);
    }

    @Override
    public void onBlockHidden() {
        super.onBlockHidden();
    }

    @Override
    public void onBlockVisible() {
        super.onBlockVisible();
    }

    /**
     * The steps run in this order: container visibility is decided from the action list, the
     * container is cleared, then the buttons are added again. The left-action result handler
     * relies on this to rebuild the footer in place.
     */
    @VisibleForTesting
    public void setupFooter(MultipleActionBlockData.Actions actions, ViewGroup actionsContainer) {
        List<AppScriptButton> leftActions = getFooterActionList(actions);

        showOrHideActionContainer(leftActions, actionsContainer);

        cleanActionsContainer(actionsContainer);

        // left actions
        addLeftAppScriptActions(leftActions, actionsContainer);
    }

    @Override
    public void unregisterFromChanges() {
        // Child creators in the cache are unregistered as well, after this block itself.
        super.unregisterFromChanges();

        for (BlockCreator c : cachedBlockCreators) {
            c.unregisterFromChanges();
        }
    }

    @Override
    public InlineBlockCreator setupBlockView() {
        super.setupBlockView();

        // Clears the avatar first so a reused holder does not show an earlier block's image when
        // no URL is given.
        viewHolder.ivProfile.setImageDrawable(null);

        // Remove the left margin for nested blocks below the top level
        if (getBlockContent().getLevel() != TOP_LEVEL) {
            // Assumes ivProfile sits in a ConstraintLayout; the cast throws otherwise.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) viewHolder.ivProfile
                    .getLayoutParams();
            layoutParams.leftMargin = 0;
            viewHolder.ivProfile.setLayoutParams(layoutParams);
        }

        ImageLoader imageLoader = getImageLoader();
        String imageUrl = getBlockContent().getAvatarUrl();
        String loadingImageKey = imageLoader.getLoadingUriForView(viewHolder.ivProfile);
        // Skips loading when there is no URL or the loader is already loading this same URL into
        // this view, so a repeated setup does not restart the request.
        if (Strings.isNullOrEmpty(imageUrl) || imageUrl.equals(loadingImageKey)) {
            //skip image loading
        } else {
            imageLoader.displayImage(imageUrl, viewHolder.ivProfile, noCacheOptions);
        }
        viewHolder.tvName.setText(getBlockContent().getTitleText());
        viewHolder.tvTime.setText(getBlockContent().getTime());
        viewHolder.tvComment.setText(getBlockContent().getMessage());
        setupVideoView();
        // placeImage gets the video URI that setupVideoView set just above, so their order must
        // stay.
        FeedHelper.placeImage(getBlockContent().getImageUrl(), viewHolder.imageLayout, viewHolder.ivImage, viewHolder.imageProgress, getImageLoader(), cacheOnDiskOptions, getBlockContent().isVideoContent(), viewHolder.videoUri);

        try {
            // An IndexOutOfBoundsException while applying links is logged, and the rest of the
            // block still renders.
            FeedHelper.applyFeedLinks(viewHolder.tvComment, getBlockContent().getLinks(), getActions().getLinks());
        } catch (IndexOutOfBoundsException e) {
            PrireRoLog.e(InlineBlockCreator.class.getSimpleName(), "Error while applying feed links: ", e);
        }

        // action bar
        MultipleActionBlockData embeddedBlockData = (MultipleActionBlockData) getBlockInfo().getEmbeddedBlockData();
        MultipleActionBlockData.Actions actions = embeddedBlockData.getActions();
        setupFooter(actions, viewHolder.llActions);

        // add on click for profile
        try {
            // If building the listener throws IllegalArgumentException, the avatar and name get no
            // click listener.
            AppScriptButtonClickListener listener = new AppScriptButtonClickListener(getActions().getFeedProfile());
            viewHolder.ivProfile.setOnClickListener(listener);
            viewHolder.tvName.setOnClickListener(listener);
        } catch (IllegalArgumentException ignored) {
            // no action to associate
        }

        // Children are built last, after this block's own views and footer are set.
        createInnerBlocks();
        return this;
    }

    @Override
    public InlineBlockCreator themeBlockView() {
        // Tints the image loading spinner with the theme's primary color.
        viewHolder.imageProgress.getIndeterminateDrawable().setColorFilter(Themer.getColorPrimary(), PorterDuff.Mode.SRC_ATOP);

        // The name uses the Regular font file with the Bold weight; time and message use the
        // Regular weight.
        themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Bold.getWeight(), viewHolder.tvName);
        themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Regular.getWeight(), viewHolder.tvTime);
        themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Regular.getWeight(), viewHolder.tvComment);

        return this;
    }

    /**
     * Holds the views found by id once in the block layout, plus videoUri, the per-holder state
     * written by setVideoUri and read by the click and image code.
     */
    public static class InlineBlockViewHolder extends BlockCreator.BlockViewHolder {
        final ImageView ivProfile;
        final TextView tvName;
        final TextView tvTime;
        final TextView tvComment;
        final ImageView ivImage;
        final ProgressBar imageProgress;
        final View imageLayout;
        final LinearLayout llActions;
        final LinearLayout llInnerBlocks;
        ImageView playFullScreenVideo;
        Uri videoUri;

        public InlineBlockViewHolder(ViewGroup v) {
            super(v);

            ivProfile = v.findViewById(R.id.ivProfile);
            tvName = v.findViewById(R.id.tvName);
            tvTime = v.findViewById(R.id.tvTime);
            tvComment = v.findViewById(R.id.tvComment);
            ivImage = v.findViewById(R.id.ivCommentImage);
            llActions = v.findViewById(R.id.llActions);
            llInnerBlocks = v.findViewById(R.id.llInnerBlocks);
            imageLayout = v.findViewById(R.id.rlImage);
            imageProgress = v.findViewById(R.id.imageProgress);
            playFullScreenVideo = v.findViewById(R.id.playFullScreenVideo);
        }

        /**
         * The name view serves as this block's title view.
         */
        @Override
        protected int getBlockTitleId() {
            return R.id.tvName;
        }
    }
}
