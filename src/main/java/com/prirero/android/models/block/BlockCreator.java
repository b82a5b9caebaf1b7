/*
 * Turns a BlockInfo into a themed RecyclerView item. createNewBlockView builds the holder for the
 * block type, setupBlockView renders the title and lets the subclass wire its actions, and
 * themeBlockView applies merged theme directives. Data comes from the info's embedded block data,
 * or else from a load through the info's source loader that fills lazyblockData.
 * registerReloadTriggers listens for local broadcasts that reload the data and then re-render and
 * re-theme the block, and unregisterFromChanges removes that listener. initInfo must run first,
 * because almost every method reads blockInfo.
 */
package com.prirero.android.models.block;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.google.common.base.Objects;
import com.google.common.base.Verify;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appreload.AppReloadFilter;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appreload.receivers.delayed.SimpleDelayedAppReloadReceiver;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.ds.TypedSourceConsumer;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.utils.DoNotRenderValues;
import com.prirero.android.utils.ReloadTriggers;
import com.prirero.android.utils.RenderValues;

import java.util.concurrent.CountDownLatch;

public abstract class BlockCreator<C extends BlockContent, A, H extends BlockCreator.BlockViewHolder> {

    /**
     * Replaced by newRv on each setupBlockView, so the values follow the data source's render flag
     * at that moment.
     */
    protected RenderValues rv = new RenderValues();
    protected final PrireRoApplication app = PrireRoApplication.getInstance();
    protected final DisplayImageOptions cacheOnDiskOptions = app.getImageOptionBuilder()
            .cacheOnDisk(true)
            .build();
    /**
     * Variant that caches neither on disk nor in memory, for images that must be fetched fresh;
     * cacheOnDiskOptions keeps disk caching.
     */
    protected final DisplayImageOptions noCacheOptions = app.getImageOptionBuilder()
            .cacheOnDisk(false)
            .cacheInMemory(false)
            .build();
    private final LocalBroadcastManager broadcastManager;
    private BaseAppReloadReceiver updateReceiver;
    /**
     * Used both as the latch's starting count and to detect a load that has not returned, since
     * that latch has not yet been counted down.
     */
    private static final int MAX_SIMULTANEOUS_DATA_LOADING = 1;
    /**
     * Set by createNewBlockView and passed to the view holder factory to pick the elevated or flat
     * layout.
     */
    protected boolean elevated;

    /**
     * Holds the block's root view and its title view. titleView is null when the layout has no
     * view with getBlockTitleId, and setupBlockView checks for that.
     */
    public static class BlockViewHolder extends RecyclerView.ViewHolder{
       public final TextView titleView;
       public final ViewGroup blockContentView;

        private BlockCreator blockCreator;

        public BlockViewHolder(ViewGroup itemView) {
            super(itemView);

            blockContentView = itemView;
            titleView = (TextView) itemView.findViewById(getBlockTitleId());
        }

        public void onViewRecycled() {}

        /**
         * Read by getBlockInputValue. Holders that collect user input override it, and the default
         * means the block has no input.
         */
        public Object getInputValue() {
            return null;
        }

        private void setBlockViewId(int View) {
            blockContentView.setId(View);
        }

        public BlockCreator getBlockCreator() {
            return blockCreator;
        }

        public void setBlockCreator(BlockCreator blockCreator) {
            this.blockCreator = blockCreator;
        }

        /**
         * Called from the constructor, so an override runs before subclass fields are set and must
         * not read them.
         */
        protected int getBlockTitleId() {
            return R.id.block_title;
        }
    }

    /**
     * Navigation-level theme merged with the block's own theme in getBlockDirectives; it stays
     * null until withNavThemeDirectives is called.
     */
    protected JsonNode navThemeDirectives;

    /**
     * Filled only by the source-load callback, and read by getBlockData when the info has no
     * embedded data.
     */
    private BlockData<C, A> lazyblockData;
    public H viewHolder;
    protected static final ThemeHelper themeHelper = ThemeHelper.getInstance();
    protected static final String TAG = BlockCreator.class.getSimpleName();
    private static final long MAX_SECONDS_TO_LAZY_DATA_LOADING = 5L;

    protected BlockCreator() {
        broadcastManager = LocalBroadcastManager.getInstance(app);
    }


    /**
     * Passes null so elevation comes from the block's theme or its type.
     */
    public BlockCreator createNewBlockView(final ViewGroup parent, @IdRes final int id) {
        return createNewBlockView(parent, id, null);
    }


    /**
     * Elevation comes from the explicit argument first, then the "card" boolean in the embedded
     * theme, then the block type's default. Any exception while reading the theme, such as missing
     * embedded data, keeps the type default.
     */
    public BlockCreator createNewBlockView(final ViewGroup parent, @IdRes final int id, @Nullable Boolean elevated) {

        int viewType = blockInfo.getBlockType().getViewType();
        if (elevated != null) {
           this.elevated = elevated;
        } else {
            this.elevated = blockInfo.getBlockType().isDefaultElevation();
            try {
                JsonNode theme = blockInfo.getEmbeddedBlockData().getBlockTheme();
                if (theme.has("card")) {
                    this.elevated = theme.get("card").asBoolean();
                }
            } catch (Exception ignored) {
            }
        }

        // Maps the view type back to a BlockType that creates the holder, then gives the holder's
        // root view the requested id.
        viewHolder = (H) BlockType.fromViewType(viewType).createBlockViewHolder(parent, this.elevated);
        ((BlockViewHolder) viewHolder).setBlockViewId(id);

        return this;
    }

    public void onBlockVisible() {
        // Subclasses may override if they need to perform some action when their block
        // view becomes visible. It doesn't fire every time the view is drawn but only
        // when its completely visible on the screen.
    }

    public void onBlockHidden() {
        // Subclasses may override if they need to perform some action when their block
        // view becomes hidden. It doesn't fire every time the view is drawn but only
        // when its completely hidden on the screen.
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        BlockCreator that = (BlockCreator) obj;

        // Compares info, content and actions. Content and actions come through getBlockData, so
        // lazy data must already be loaded.
        return
                Objects.equal(this.blockInfo, that.blockInfo) &&
                        Objects.equal(this.getBlockContent(), that.getBlockContent()) &&
                        Objects.equal(this.getActions(), that.getActions());
    }

    public void validate() {
    }

    public A getActions() {
        return getBlockData().getActions();
    }

    public C getBlockContent() {
        return getBlockData().getContent();
    }

    /**
     * Embedded data wins. Otherwise it returns the lazily loaded data, which stays null until the
     * load callback has delivered it.
     */
    @NonNull
    public BlockData<C, A> getBlockData() {
        if (blockInfo.getEmbeddedBlockData() != null) {
            return blockInfo.getEmbeddedBlockData();
        } else {
            return getLazyBlockData();
        }
    }

    private BlockData<C, A> getLazyBlockData() {
        // Throws a VerifyException if loadLazyBlockData was never called, rather than returning
        // null quietly.
        Verify.verifyNotNull(lazyDataLoadingLatch, "Lazy data loading was never started");

        return lazyblockData;
    }

    /**
     * Falls back to MissingNode, so getBlock always receives a node even when the block has no
     * theme.
     */
    private JsonNode getBlockThemeOverrideDirectives() {
        return getBlockData() != null && getBlockData().getBlockTheme() != null
                ? getBlockData().getBlockTheme()
                : MissingNode.getInstance();
    }

    protected JsonNode getBlockDirectives() {
        return themeHelper.getEventTheme().getBlock(getBlockType(), navThemeDirectives, getBlockThemeOverrideDirectives());
    }

    public String getBlockInputKey() {
        return blockInfo.getBlockInputKey();
    }

    public Object getBlockInputValue() {
        return viewHolder.getInputValue();
    }

    protected ReloadTriggers getReloadTriggers() {
        // A block without a data source gets an empty ReloadTriggers, so its receiver matches no
        // reload broadcasts.
        return blockInfo.getDataSource() != null ? blockInfo.getDataSource().getReloadTriggers() : new ReloadTriggers();
    }

    protected RenderValues getRv() {
        // Builds values on demand in case rv was cleared to null.
        if (null == rv) {
            newRv();
        }
        return rv;
    }

    public ThemeHelper getThemeHelper() {
        return themeHelper;
    }

    /**
     * Picks the shared DoNotRenderValues when the data source says its response should not be
     * rendered, and fresh RenderValues otherwise.
     */
    private void newRv() {
    if (null != blockInfo.getDataSource() && ! blockInfo.getDataSource().shouldRenderResponse()) {
        rv = DoNotRenderValues.instance;
    } else {
        rv = new RenderValues();
    }
}

    protected static ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

   public BlockCreator withUpdatedBlockInfo(BlockInfo<C, A> blockInfo) {
        return initInfo(blockInfo);
   }

    public BlockCreator withViewHolder(H viewHolder) {
        this.viewHolder = viewHolder;
        return this;
    }

    public BlockInfo.UiInfo getUiInfo() {
        return blockInfo.getUiInfo();
    }

    protected BlockInfo.UiInfo.Height getViewHeight() {
        // A missing height counts as SINGLE.
        BlockInfo.UiInfo.Height viewHeight = blockInfo.getUiInfo().getHeight();

        if (viewHeight == null) {
            viewHeight = BlockInfo.UiInfo.Height.SINGLE;
        }

        return viewHeight;
    }

    /**
     * Assumes the layout params hold a fixed pixel height. A block of height multiplier n covers n
     * single blocks plus the n-1 gaps between them. For example, height 100 with a margin of 16
     * and n = 2 gives 200 + 8 * 2 * 1 = 216, which equals 100 + 16 + 100.
     */
    public BlockCreator adjustViewHeight() {

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewHolder.blockContentView.getLayoutParams();
        int cardMargin = (int) viewHolder.blockContentView.getContext().getResources().getDimension(R.dimen.cardview_margin);

        if (getBlockType() != BlockType.BANNER_IMAGE) {
            layoutParams.setMargins(cardMargin, cardMargin / 2, cardMargin, cardMargin / 2);
        } else {
            // Banner images set only the bottom margin and leave the other margins as they are.
            layoutParams.bottomMargin = cardMargin / 2;
        }

        if (getViewHeight() != BlockInfo.UiInfo.Height.SINGLE) {
            int heightMultiplier = getViewHeight().getHeightMultiplier();
            layoutParams.height *= heightMultiplier;
            layoutParams.height += (cardMargin / 2) * 2 * (heightMultiplier - 1);
        }

        return this;
    }

    /**
     * Subclasses may override this to remove existing click feedback,
     * such as foreground or background effects set onto the root view.
     * */
    protected void removeBlockClickFeedback() {

    }

    @NonNull
    protected BaseAppReloadReceiver getBlockReloadReceiver() {
        // The receiver calls back into this creator's onReloadTriggered, so a subclass override of
        // that method applies to reloads.
        return new SimpleDelayedAppReloadReceiver() {

            @Override
            public void onReloadTriggered() {
                BlockCreator.this.onReloadTriggered();
            }
        };
    }

    protected boolean isSingleHeightBlock() {
        // Compares pixel height with the dimension rounded to pixels as the layout rounds it.
        return viewHolder.blockContentView.getHeight() == viewHolder.blockContentView.getContext().getResources().getDimensionPixelSize(R.dimen.block_height);
    }

    public ViewGroup getBlockView() {
        return viewHolder.blockContentView;
    }

    private BlockType getBlockType() {
        return blockInfo.getBlockType();
    }

    public BlockCreator reSetupBlockView() {
        return setupBlockView();
    }

    /**
     * Rebuilds the render values before rendering the title, so the title uses the current render
     * flag. The subclass's setupActions then runs last.
     */
    public BlockCreator setupBlockView() {
        newRv();

        if (viewHolder.titleView != null) {
            viewHolder.titleView.setText(optionalRender(getBlockContent().getTitleText()));
        }

        setupActions();

        return this;
    }

    public BlockCreator registerReloadTriggers() {
        // The receiver is kept so unregisterFromChanges can remove it, and each registration
        // should be paired with that call.
        updateReceiver = getBlockReloadReceiver();
        broadcastManager.registerReceiver(updateReceiver, new AppReloadFilter(getReloadTriggers()));

        return this;
    }

    public void unregisterFromChanges() {
        broadcastManager.unregisterReceiver(updateReceiver);
    }

    public void onReloadTriggered() {
        // Reload broadcasts that arrive while the service manager is sleeping are dropped.
        if (ServiceManager.getInstance().isSleeping()) return; // no render when sleeping

        // Re-setup and re-theme run only after the data is available, which for a source load
        // means inside its callback.
        loadLazyBlockData(() -> {
            reSetupBlockView();
            themeBlockView();
        });

    }

    public BlockCreator reThemeBlockView() {
        themeBlockView();

        return this;
    }

    public BlockCreator themeBlockView() {
        JsonNode directives = getBlockDirectives();
        com.prirero.android.helpers.Themer.themeTextView("title", viewHolder.titleView, directives);
        Themer.themeBackgroundView(viewHolder.blockContentView, directives);
        return this;
    }

    private CountDownLatch lazyDataLoadingLatch;

    /**
     * A count still at MAX_SIMULTANEOUS_DATA_LOADING means an earlier source load has not
     * returned, so this call returns without ever invoking its listener. Embedded data calls the
     * listener at once. Otherwise the typed source is loaded and the listener fires after the data
     * is stored.
     */
    public void loadLazyBlockData(BlockDataLoadedListener blockDataLoadedListener) {
        // a loading is still in progress
        if (lazyDataLoadingLatch != null && lazyDataLoadingLatch.getCount() == MAX_SIMULTANEOUS_DATA_LOADING) {
            return;
        }

        lazyDataLoadingLatch = new CountDownLatch(MAX_SIMULTANEOUS_DATA_LOADING);

        if (blockInfo.getEmbeddedBlockData() != null) {
            blockDataLoadedListener.onBlockDataLoaded();
        } else {
            blockInfo.getSourceLoader().loadTypedSource(blockInfo.getLazyDataType(), new TypedSourceConsumer<BlockData<C, A>>() {
                @Override
                public void onTypedSourceLoaded(BlockData<C, A> blockContentBlockData) {
                    // The count goes down before storing, so the load counts as finished even if
                    // initBlockData throws on null data.
                    lazyDataLoadingLatch.countDown();
                    initBlockData(blockContentBlockData);
                    blockDataLoadedListener.onBlockDataLoaded();
                }
            });
        }
    }

    /**
     * Each block type wires its click or other actions here, called at the end of setupBlockView.
     */
    protected abstract BlockCreator setupActions();

    /**
     * Must be set before themeBlockView so the navigation theme takes part in the merge.
     */
    public BlockCreator withNavThemeDirectives(JsonNode navThemeDirectives) {
        this.navThemeDirectives = navThemeDirectives;
        return this;
    }

    private BlockCreator initBlockData(@NonNull BlockData<C, A> lazyblockData) throws NullPointerException {
        // The block id goes into the message to show which block's source returned nothing.
        if (null == lazyblockData) {
            throw new NullPointerException("Null lazy block data for id: " + getId());
        }

        this.lazyblockData = lazyblockData;

        return this;
    }

    /*
    * This method ensures that a lazy block manipulates Id rather in generic way,
    * as the Id is stored in blocks info after creating blocks so this methods allows for
    * injecting the Id into created
    * block for usage.
     */
    public BlockCreator withNewViewId(int newId) {
        viewHolder.blockContentView.setId(newId);
        return this;
    }

    /**
     * The only place blockInfo is set; withUpdatedBlockInfo uses it to swap in new info.
     */
    final BlockCreator<C, A, H> initInfo(BlockInfo<C, A> blockInfo) {
        this.blockInfo = blockInfo;
        return this;
    }

    public String getId() {
        return blockInfo.getId();
    }

    /**
     * Returns the text unchanged when the data source turns rendering off. Otherwise it runs the
     * text as a Mustache template against the current render values.
     */
    protected String optionalRender(String renderable) {
        if ((null != blockInfo.getDataSource() && ! blockInfo.getDataSource().shouldRenderResponse())) {
            return renderable;
        } else {
            return obligatoryRender(renderable);
        }
    }

    private String obligatoryRender(String renderable) {
        return MustacheHelper.execute(renderable, getRv());
    }

    public boolean isFromBlockInfo(BlockInfo blockInfo) {
        // Uses BlockInfo's equals, and needs blockInfo to be set.
        return this.blockInfo.equals(blockInfo);
    }

    public BlockInfo getBlockInfo() {
        return blockInfo;
    }

    private BlockInfo<C, A> blockInfo;

    /**
     * Shared by all blocks to add the click action to the accessibility node, so accessibility
     * services offer the block as clickable.
     */
    protected static AccessibilityDelegateCompat accessibilityClickDelegate = new AccessibilityDelegateCompat() {
        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
            super.onInitializeAccessibilityNodeInfo(host, info);
            info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
        }
    };


    /**
     * Called once the block data is available, either at once for embedded data or from the
     * source-load callback.
     */
    public interface BlockDataLoadedListener {
        void onBlockDataLoaded();
    }

    @Override
    public int hashCode() {
        // Uses the same three values as equals, so equal creators hash alike.
        return Objects.hashCode(blockInfo, getBlockContent(), getActions());
    }
}
