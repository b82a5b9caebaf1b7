/*
 * Base for feed block creators that keep a list of inline child blocks and react to live events.
 * The receiver from getBlockReloadReceiver sends document changes and plain notifies to
 * onReloadTriggered. It sends named events to onNotificationData, which inserts, removes or merges
 * updates into the block content, and then posts createInnerBlocks onto the block content view.
 * Helper methods pick the list that feeds the footer and show, hide or clear action containers.
 */
package com.prirero.android.modules.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.R;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appreload.receivers.AppReloadReceiver;
import com.prirero.android.models.AppScriptButton;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.MultipleActionBlockData;
import com.prirero.android.models.block.NewBlockCreator;
import com.prirero.android.modules.feed.data.BaseFeedContent;
import com.prirero.android.modules.feed.data.FeedToolbarActions;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.ReloadTriggers;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class BaseFeedBlockCreator<C extends BaseFeedContent, H extends BlockCreator.BlockViewHolder> extends NewBlockCreator<C, H> {

	/**
	 * Shared Jackson mapper that converts event payload maps into InlineBlockInfo and merges
	 * partial updates into existing objects.
	 */
	private static final ObjectMapper objectMapper = ObjectMapperFactory.getObjectMapper();

	private void onNotificationData(String eventName, HashMap<String, Object> data) {
		switch (eventName) {
		// Applies only when the event targets this block's id, compared ignoring case. The block
		// is appended only if the list holds no equal entry, so a repeated insert leaves one copy.
		case "blocks:insert":
			if (getId().equalsIgnoreCase((String) data.get("target"))) {
				InlineBlockInfo blockInfo = objectMapper.convertValue(data.get("block"), InlineBlockInfo.class);

				//Allow only non existing blocks to be added
				if (!getBlockContent().getInlineBlocks().contains(blockInfo)) {
						getBlockContent().getInlineBlocks().add(blockInfo);
				}

				createInnerBlocks();
			}

			return;
		case "blocks:remove":
			// Removal matches inline children by their own id, not this block's id. It stops at
			// the first match, so each event removes at most one child.
			String targetId = (String) data.get("target");

			Iterator<InlineBlockInfo> iterator = getBlockContent().getInlineBlocks().iterator();
			while (iterator.hasNext()) {
				if (iterator.next().getId().equalsIgnoreCase(targetId)) {
					iterator.remove();
					createInnerBlocks();
					return;
				}
			}
			return;
		case "blocks:update":
			if (getId().equalsIgnoreCase((String) data.get("target"))) {
				boolean update = true;
				// Updates hold optional content and actions sub-maps. Each one present is written
				// back to bytes and read into the existing object with readerForUpdating, so only
				// the fields it names are overwritten. A parse failure in either part is logged
				// and skips the setupBlockView redraw.
				Map bodyUpdates = (Map) ((Map) data.get("updates")).get("content");
				Map actionsUpdates = (Map) ((Map) data.get("updates")).get("actions");

				if (bodyUpdates != null) {
					try {
						objectMapper.readerForUpdating(getBlockContent()).readValue(objectMapper.writeValueAsBytes(bodyUpdates));
					} catch (IOException e) {
						PrireRoLog.e(getClass().toString(), "Parsing failed onUpdate");
						update = false;
					}
				}

				if (actionsUpdates != null) {
					try {
						objectMapper.readerForUpdating(getActions()).readValue(objectMapper.writeValueAsBytes(actionsUpdates));
					} catch (IOException e) {
						PrireRoLog.e(getClass().toString(), "Parsing failed onUpdate");
						update = false;
					}
				}

				if (update) {
					setupBlockView();
				}
			}
			return;
		}
	}

	protected abstract void createInnerBlocks();

	@Override
	protected ReloadTriggers getReloadTriggers() {
		// Per-block reloadOn settings take precedence; without them the superclass default
		// triggers apply.
		return (getBlockInfo().getReloadOn() != null) ? new ReloadTriggers(getBlockInfo().getReloadOn()) : super.getReloadTriggers();
	}

	@Override
	@NonNull
	protected BaseAppReloadReceiver getBlockReloadReceiver() {
		return new AppReloadReceiver() {
			@Override
			protected void onDocumentChanged(HashMap<String, Object> data) {
				BaseFeedBlockCreator.this.onReloadTriggered();
			}

			@Override
			protected void onNotify() {
				BaseFeedBlockCreator.this.onReloadTriggered();
			}

			@Override
			protected void onNotificationData(String eventName, HashMap<String, Object> data) {
				BaseFeedBlockCreator.this.onNotificationData(eventName, data);
				// Runs after every named event, including ones onNotificationData ignores, and
				// queues the rebuild on the view's message queue instead of running it inline.
				viewHolder.blockContentView.post(BaseFeedBlockCreator.this::createInnerBlocks);
			}
		};
	}

	@VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
	protected List<AppScriptButton> getFooterActionList(MultipleActionBlockData.Actions actions) {
		FeedToolbarActions toolbarActions = actions.getFeedToolbarActions();

		if (hasFooterActions(toolbarActions)) {
			return toolbarActions.getFooterActions();
		} else if (hasBlockActions(toolbarActions)) {
			return toolbarActions.getFooterBlock();
		} else {
			return actions.getLeftActions();
		}
	}

	@VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
	protected boolean hasLeftActions(MultipleActionBlockData.Actions actions) {
		return !actions.getLeftActions().isEmpty();
	}

	@VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
	protected boolean hasRightActions(MultipleActionBlockData.Actions actions) {
		return !actions.getRightActions().isEmpty();
	}

	@VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
	protected boolean hasFooterActions(FeedToolbarActions feedToolbarActions) {
		return !feedToolbarActions.getFooterActions().isEmpty();
	}

	@VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
	protected boolean hasBlockActions(FeedToolbarActions feedToolbarActions) {
		return !feedToolbarActions.getFooterBlock().isEmpty();
	}

	@VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
	protected boolean isActionListEmpty(@androidx.annotation.NonNull List appScriptButtonList) {
		return appScriptButtonList.isEmpty();
	}

	@VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
	protected void showOrHideActionContainer(
		@androidx.annotation.NonNull List appScriptButtonList,
		@androidx.annotation.NonNull ViewGroup actionContainer) {
		// Uses GONE rather than INVISIBLE, so an empty container takes no layout space.
		if (isActionListEmpty(appScriptButtonList)) {
			actionContainer.setVisibility(View.GONE);
		} else {
			actionContainer.setVisibility(View.VISIBLE);
		}
	}

	@VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
	protected void cleanActionsContainer(ViewGroup View) {
		View.removeAllViews();
	}

	@VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
	protected float getFooterBlockTextSize(@androidx.annotation.NonNull Context context) {
		// getDimension returns the dimension already converted to pixels for the context's display
		// metrics.
		return context.getResources().getDimension(R.dimen.textSize_12);
	}

	@VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
	protected float getFooterToolbarTextSize(@androidx.annotation.NonNull Context context) {
		return context.getResources().getDimension(R.dimen.textSize_14);
	}
}
