/*
 * Builds a scrolling page of blocks inside a RelativeLayout, laid out as one full-width column or
 * as two columns split by an inflated middle view. setupViews drives it: it clears the container,
 * reuses or creates a BlockCreator for each BlockInfo, and hands each one to placeView, which
 * picks left, right or full width from the running column heights. Column heights, the last view
 * in each column and any pending grouping live on BlocksViewHolder, and clearBlocksPositionData
 * must reset them before blocks are placed again from the top. The BlockCreator list is stored on
 * the fragment and shared through getBlockCreators.
 */
package com.prirero.android.ui.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.emilsjolander.components.StickyScrollViewItems.StickyScrollView;
import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.fragments.BlocksNavFragment;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.BlockInfo;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.utils.PrireRoLog;

import java.util.ArrayList;
import java.util.List;

public class BlocksFragmentView extends NavFragmentView<NavDoc, BlocksNavFragment> {

  protected static final String TAG = BlocksFragmentView.class.getSimpleName();

  /**
   * ViewHolder with common and Blocks-specific properties.
   */
  protected class BlocksViewHolder extends NavFragmentView.NavFragmentViewHolder {

    protected final StickyScrollView scroll;
    protected final RelativeLayout blocksContainer;

    /**
     * Layout cursor: the last view placed in each column is the anchor for the next BELOW rule,
     * and a full-width block becomes the anchor of both columns.
     */
    private ViewGroup lastLeftView, lastRightView;
    private View screenMiddleView;
    /**
     * Set when a placed block needs the next one directly under it; the next placement uses it and
     * resets it to NONE.
     */
    private GroupBelowPrevious groupBelowPrevious = GroupBelowPrevious.NONE;
    /**
     * Running column heights in height-multiplier units, not pixels; placeView compares them to
     * pick the shorter column.
     */
    private int leftColumnHeight = 0;
    private int rightColumnHeight = 0;

    public BlocksViewHolder(View view) {
      super(view);

      scroll = (StickyScrollView) view.findViewById(R.id.scroller);
      blocksContainer = (RelativeLayout) view.findViewById(R.id.blocks_container);
    }
  }

  /**
   * Mode seen by the most recent placeView; reSetupViews compares it with the app's current
   * setting to decide whether every block must be placed again.
   */
  private boolean isDualColumnHome;

  public enum GroupBelowPrevious {NONE, LEFT, RIGHT}

  /**
   * Every rule kind that placement may add; cleanPositionRules removes each of them so a view
   * placed again keeps no anchors from an earlier pass.
   */
  public enum HomePositionRules {
    ALIGN_PARENT_LEFT(RelativeLayout.ALIGN_PARENT_LEFT),
    ALIGN_PARENT_RIGHT(RelativeLayout.ALIGN_PARENT_RIGHT),
    LEFT_OF(RelativeLayout.LEFT_OF),
    RIGHT_OF(RelativeLayout.RIGHT_OF),
    ALIGN_PARENT_TOP(RelativeLayout.ALIGN_PARENT_TOP),
    BELOW(RelativeLayout.BELOW);

    private final int relativeLayoutRuleValue;

    HomePositionRules(int relativeLayoutRuleValue) {
      this.relativeLayoutRuleValue = relativeLayoutRuleValue;
    }

    public int getRelativeLayoutRuleValue() {
      return relativeLayoutRuleValue;
    }
  }

  private BlocksViewHolder blocksViewHolder;
  private List<BlockInfo> blockInfos;

  public BlocksFragmentView(BlocksNavFragment fragment, NavDoc navDoc, View inflatedView) {
    super(fragment, navDoc, inflatedView);

    blocksViewHolder = new BlocksViewHolder(getView());

    themeViews();
  }

  /**
   * Stacks the block under the current bottom of the left column, or pins it to the top of the
   * container while that column is still empty.
   */
  private void addBelowLastLeftViewRule(RelativeLayout.LayoutParams layoutParams) {
    if (blocksViewHolder.lastLeftView != null) {
      layoutParams.addRule(RelativeLayout.BELOW, blocksViewHolder.lastLeftView.getId());
    } else {
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    }
  }

  private void addBelowLastRightViewRule(RelativeLayout.LayoutParams layoutParams) {
    if (blocksViewHolder.lastRightView != null) {
      layoutParams.addRule(RelativeLayout.BELOW, blocksViewHolder.lastRightView.getId());
    } else {
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    }
  }

  /**
   * Spans the whole width and anchors below the taller column (the left one on a tie), then sets
   * both heights to that column plus the hint so both columns restart level. Example: left 3,
   * right 1, hint 2 places it below lastLeftView and leaves both heights at 5.
   */
  private void addFullLengthBlock(RelativeLayout.LayoutParams layoutParams,
                                  ViewGroup view, int blockHeightHint) {
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    layoutParams.rightMargin = layoutParams.leftMargin = (int) view.getContext().getResources()
        .getDimension(R.dimen.cardview_margin);

    if (blocksViewHolder.leftColumnHeight >= blocksViewHolder.rightColumnHeight) {
      addBelowLastLeftViewRule(layoutParams);

      blocksViewHolder.leftColumnHeight += blockHeightHint;
      blocksViewHolder.rightColumnHeight = blocksViewHolder.leftColumnHeight;
    } else {
      addBelowLastRightViewRule(layoutParams);

      blocksViewHolder.rightColumnHeight += blockHeightHint;
      blocksViewHolder.leftColumnHeight = blocksViewHolder.rightColumnHeight;
    }

    blocksViewHolder.lastLeftView = view;
    blocksViewHolder.lastRightView = view;
  }

  /**
   * Fills the space from the parent's left edge to the middle view, with half the card margin on
   * the inner side; it needs screenMiddleView, which reStartAddingBlocks inflates.
   */
  private void addLeftBlock(RelativeLayout.LayoutParams layoutParams,
                            ViewGroup view, int blockHeightHint) {
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    layoutParams.addRule(RelativeLayout.LEFT_OF, blocksViewHolder.screenMiddleView.getId());
    layoutParams.rightMargin = (int) view.getContext().getResources()
        .getDimension(R.dimen.cardview_margin) / 2;

    addBelowLastLeftViewRule(layoutParams);

    blocksViewHolder.lastLeftView = view;
    blocksViewHolder.leftColumnHeight += blockHeightHint;
  }

  /**
   * Mirror of addLeftBlock: runs from the middle view to the parent's right edge, with half the
   * margin on the inner side.
   */
  private void addRightBlock(RelativeLayout.LayoutParams layoutParams,
                             ViewGroup view, int blockHeightHint) {
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    layoutParams.addRule(RelativeLayout.RIGHT_OF, blocksViewHolder.screenMiddleView.getId());
    layoutParams.leftMargin = (int) view.getContext().getResources()
        .getDimension(R.dimen.cardview_margin) / 2;

    addBelowLastRightViewRule(layoutParams);

    blocksViewHolder.lastRightView = view;
    blocksViewHolder.rightColumnHeight += blockHeightHint;
  }

  /**
   * The cast requires the block view's params to be RelativeLayout.LayoutParams; they are edited
   * in place.
   */
  private void cleanPositionRules(BlockCreator blockCreator) {
    RelativeLayout.LayoutParams layoutParams =
        ((RelativeLayout.LayoutParams) blockCreator.getBlockView().getLayoutParams());

    for (HomePositionRules positionRule : HomePositionRules.values()) {
      layoutParams.removeRule(positionRule.getRelativeLayoutRuleValue());
    }
  }

  /**
   * Writes the placement rules into the view's own RelativeLayout params. In single-column mode
   * every block is full width. In dual-column mode a pending group keeps the block in the group's
   * column. Otherwise, when the heights are equal, a FULL block spans both columns and any other
   * width starts the left column; when they differ, a HALF block fills the shorter column and
   * other widths span both. Example: from heights 0/0, HALF, HALF, FULL gives left, right, then
   * full width below the left column.
   */
  private void placeView(BlockCreator view) {
    ViewGroup target = view.getBlockView();

    BlockInfo.UiInfo uiInfo = view.getUiInfo();
    BlockInfo.UiInfo.Width viewWidth = uiInfo.getWidth();
    BlockInfo.UiInfo.Height viewHeight = uiInfo.getHeight();

    int blockHeightHint = viewHeight.getHeightMultiplier();

    RelativeLayout.LayoutParams layoutParams =
        (RelativeLayout.LayoutParams) target.getLayoutParams();

    isDualColumnHome = mApp.isDualColumnHome();

    if (!isDualColumnHome) {
      addFullLengthBlock(layoutParams, target, blockHeightHint);
    } else if (blocksViewHolder.groupBelowPrevious != GroupBelowPrevious.NONE) {
      if (viewWidth == BlockInfo.UiInfo.Width.FULL) {
        addFullLengthBlock(layoutParams, target, blockHeightHint);
      } else if (blocksViewHolder.groupBelowPrevious == GroupBelowPrevious.LEFT) {
        addLeftBlock(layoutParams, target, blockHeightHint);
      } else {
        addRightBlock(layoutParams, target, blockHeightHint);
      }

      blocksViewHolder.groupBelowPrevious = GroupBelowPrevious.NONE;
    } else if (blocksViewHolder.leftColumnHeight == blocksViewHolder.rightColumnHeight) {
      if (viewWidth == BlockInfo.UiInfo.Width.FULL) {
        addFullLengthBlock(layoutParams, target, blockHeightHint);
      } else {
        addLeftBlock(layoutParams, target, blockHeightHint);
      }
    } else if (blocksViewHolder.leftColumnHeight > blocksViewHolder.rightColumnHeight) {
      if (viewWidth == BlockInfo.UiInfo.Width.HALF) {
        addRightBlock(layoutParams, target, blockHeightHint);
      } else {
        addFullLengthBlock(layoutParams, target, blockHeightHint);
      }
    } else if (blocksViewHolder.leftColumnHeight < blocksViewHolder.rightColumnHeight) {
      if (viewWidth == BlockInfo.UiInfo.Width.HALF) {
        addLeftBlock(layoutParams, target, blockHeightHint);
      } else {
        addFullLengthBlock(layoutParams, target, blockHeightHint);
      }
    }

    // SEPARATOR, LIST_HEADER and TOGGLE fall through into BANNER_IMAGE, so they lose left, top,
    // bottom and right margins while a banner loses only its side margins; all four return here
    // and never set a pending group.
    switch (view.getBlockInfo().getBlockType()) {
      case SEPARATOR:
      case LIST_HEADER:
      case TOGGLE:
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = 0;
      case BANNER_IMAGE:
        layoutParams.rightMargin = layoutParams.leftMargin = 0;
        return;
      default: target.setLayoutParams(layoutParams);
    }

    // A block that needs its successor directly below it records the column it ended in; a
    // full-width block is also lastRightView, so it records RIGHT.
    if (uiInfo.isNextBlockBelowRequired()) {
      if (target == blocksViewHolder.lastRightView) {
        blocksViewHolder.groupBelowPrevious = GroupBelowPrevious.RIGHT;
      } else {
        blocksViewHolder.groupBelowPrevious = GroupBelowPrevious.LEFT;
      }
    }
  }

  /**
   * Removes all views from view container and injects necessary views that
   * are requires building a dual columns layout.
   */
  private void reStartAddingBlocks() {
    blocksViewHolder.blocksContainer.removeAllViews();
    blocksViewHolder.scroll.notifyStickyAttributeChanged();

    // reset positional properties
    clearBlocksPositionData();

    // The middle view is inflated without attaching and then added as the container's first child;
    // addLeftBlock and addRightBlock align against its id.
    LayoutInflater layoutInflater = getFragment().getActivity().getLayoutInflater();
    blocksViewHolder.screenMiddleView = layoutInflater.inflate(R.layout.fragment_blocks_nav_middle_view,
        blocksViewHolder.blocksContainer, false);

    blocksViewHolder.blocksContainer.addView(blocksViewHolder.screenMiddleView);
  }

  /**
   * Resets the cursor to an empty, level state and strips the placement rules from every cached
   * creator's view, so the next placeView calls start from the top.
   */
  public void clearBlocksPositionData() {
    blocksViewHolder.lastLeftView = null;
    blocksViewHolder.lastRightView = null;
    blocksViewHolder.leftColumnHeight = 0;
    blocksViewHolder.rightColumnHeight = 0;
    blocksViewHolder.groupBelowPrevious = GroupBelowPrevious.NONE;
    for (BlockCreator bc : getBlockCreators())
      cleanPositionRules(bc);
  }

  public void clearCachedBlockCreators() {
    getBlockCreators().clear();
  }

  /**
   * The list lives on the fragment, so changes made through this view and through the fragment are
   * seen by both.
   */
  public List<BlockCreator> getBlockCreators() {
    return getNavFragment().blockCreators;
  }

  public List<BlockInfo> getBlockInfos() {
    return blockInfos;
  }

  /**
   * Linear search that returns the first creator matching the BlockInfo, or null when none does.
   */
  public BlockCreator getCachedBlockCreator(BlockInfo blockInfo) {
    for (BlockCreator blockCreator : getBlockCreators())
      if (blockCreator.isFromBlockInfo(blockInfo))
        return blockCreator;

    return null;
  }

  public void onHide() {
    for (BlockCreator blockCreator : getBlockCreators())
      blockCreator.onBlockHidden();
  }

  public void onVisible() {
    for (BlockCreator blockCreator : getBlockCreators())
      blockCreator.onBlockVisible();
  }

  /**
   * Refreshes each block's content, and places all blocks again only when the single/dual column
   * mode has changed since the last placement; the middle view from the previous setupViews is
   * reused.
   */
  public void reSetupViews() {
    for (BlockCreator blockCreator : getBlockCreators())
      blockCreator.reSetupBlockView();

    if (isDualColumnHome != mApp.isDualColumnHome()) {
      clearBlocksPositionData();
      for (BlockCreator blockCreator : getBlockCreators())
        placeView(blockCreator);
      blocksViewHolder.scroll.notifyStickyAttributeChanged();
    }
  }

  @Override
  public void reThemeViews() {
    JsonNode navThemeDirectives = getNavThemeDirectives();

    for (BlockCreator blockCreator : getBlockCreators())
      blockCreator.withNavThemeDirectives(navThemeDirectives).reThemeBlockView();

    themeViews();
  }

  /**
   * Only empties the container; the creators and the layout cursor are left untouched.
   */
  public void removeAllBlocksFromScreen() {
    blocksViewHolder.blocksContainer.removeAllViews();
    blocksViewHolder.scroll.notifyStickyAttributeChanged();
  }

  public void setBlockCreators(List<BlockCreator> blockCreators) {
    getNavFragment().blockCreators = blockCreators;
  }

  public void setBlockInfos(List<BlockInfo> blockInfos) {
    this.blockInfos = blockInfos;
  }

  /**
   * Views adding strategy.
   */
  @Override
  public synchronized void setupViews() {
    // Does nothing until setBlockInfos has supplied a list; an empty list still clears the
    // container.
    final List<BlockInfo> blockInfos = getBlockInfos();

    if (blockInfos == null)
      return;

    reStartAddingBlocks();

    final List<BlockCreator> newBlockCreators = new ArrayList<>();

    final JsonNode navThemeDirectives = getNavThemeDirectives();

    for (int i = 0; i < blockInfos.size(); ++i) {
      final BlockInfo blockInfo = blockInfos.get(i);
      // A matching creator from the previous pass is reused with updated data and a new position;
      // otherwise a fresh creator builds its view in the container.
      final BlockCreator cachedBlockCreator = getCachedBlockCreator(blockInfo);

      try {
        BlockCreator blockCreator;
        if (cachedBlockCreator == null) {
          // New creators get the 1-based position i + 1, the same value a reused creator receives
          // through withNewViewId.
          blockCreator = blockInfo.getNewBlockCreator()
              .createNewBlockView(blocksViewHolder.blocksContainer, i + 1)
              .withNavThemeDirectives(navThemeDirectives)
              .registerReloadTriggers()
              .adjustViewHeight();
        } else {
          blockCreator = cachedBlockCreator.withUpdatedBlockInfo(blockInfo).withNewViewId(i + 1);
        }
        final BlockCreator finalBlockCreator = blockCreator;
        // Block data may load lazily; setting up and theming the view run from the callback once
        // the data is ready.
        blockCreator.loadLazyBlockData(() -> finalBlockCreator.setupBlockView().themeBlockView());

        // Placement runs before the view is added and uses the cursor built up by the earlier
        // blocks of this pass.
        placeView(blockCreator);

        // addView rejects a child that already has a parent, so a reused view still attached
        // elsewhere is detached first.
        if (blockCreator.getBlockView().getParent() != null)
          ((ViewGroup) blockCreator.getBlockView().getParent())
              .removeView(blockCreator.getBlockView());

        blocksViewHolder.blocksContainer.addView(blockCreator.getBlockView());

        newBlockCreators.add(blockCreator);

      } catch (NullPointerException exception) {
        // A NullPointerException while building one block skips and logs only that block; the rest
        // still load.
        PrireRoLog.e(TAG, "Malformed block's data found for: " + blockInfo.getId(), exception);
      }
    }

    // remove old blocks creators and leave only new ones
    getBlockCreators().removeAll(newBlockCreators);
    // Whatever remains after removing the reused creators is no longer on screen and is
    // unregistered before the list is replaced; running removeAll first keeps reused creators
    // registered.
    for (BlockCreator oldBlockCreator : getBlockCreators()) {
      oldBlockCreator.unregisterFromChanges();
    }
    getBlockCreators().clear();
    getBlockCreators().addAll(newBlockCreators);
  }

  @Override
  public void themeViews() {
    super.themeViews();

    JsonNode navThemeDirectives = getNavThemeDirectives();

    Themer.themeBackgroundView("view", blocksViewHolder.blocksContainer, navThemeDirectives);
    Themer.themeScrollView("view", blocksViewHolder.scroll, navThemeDirectives);
  }

  public void unregisterBlocksFromChanges() {
    for (BlockCreator blockCreator : getBlockCreators()) {
      blockCreator.unregisterFromChanges();
    }
  }

  @Override
  public BlocksViewHolder getViewHolder() {
    return blocksViewHolder;
  }

}
