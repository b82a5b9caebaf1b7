/*
 * Drives an actions view from its config. setup checks the config, then fills the left side, the
 * right side and finally the margin. Each side is disabled with a warning log when its list is
 * null or empty; otherwise it is enabled and given the list. Any margin side that is missing falls
 * back to 8 dp.
 */
package com.prirero.android.cardblock.elements.actions;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.common.base.Preconditions;
import com.prirero.android.cardblock.elements.CardElementMargin;

import java.util.List;

import timber.log.Timber;

public class ActionsElementPresenterImpl implements ActionsElementContract.ActionsElementPresenter {

	public static final int MAIN_ACTION_CONTAINER_DEFAULT_TOP_MARGIN_DP = 8;
	public static final int MAIN_ACTION_CONTAINER_DEFAULT_BOTTOM_MARGIN_DP = 8;
	public static final int MAIN_ACTION_CONTAINER_DEFAULT_LEFT_MARGIN_DP = 8;
	public static final int MAIN_ACTION_CONTAINER_DEFAULT_RIGHT_MARGIN_DP = 8;

	private ActionsElementContract.ActionsElementView actionsElementView;

	public ActionsElementPresenterImpl(@NonNull ActionsElementContract.ActionsElementView actionsView) {
		// The view is fixed at construction, and a null view fails here with NullPointerException
		// rather than on first use.
		actionsElementView = Preconditions.checkNotNull(actionsView, "ActionsElementView is NULL!");
	}

	@Override
	public void setup(@NonNull ActionsElementConfig actionsElementConfig) {
		Preconditions.checkNotNull(actionsElementConfig, "Actions config is NULL!");

		setupLeftActions(actionsElementConfig);
		setupRightActions(actionsElementConfig);
		setActionsMargin(actionsElementConfig);
	}

	@VisibleForTesting
	public void setActionsMargin(ActionsElementConfig actionsElementConfig) {
		// An existing margin object from the config is filled in place, so its null sides stay 8
		// after this call. For example, left 16 with the rest unset becomes 16, 8, 8, 8.
		CardElementMargin config =  actionsElementConfig.getCardElementMargin();

		if (config != null) {
			if(config.getLeftMargin()==null) config.setLeftMargin(MAIN_ACTION_CONTAINER_DEFAULT_LEFT_MARGIN_DP);
			if(config.getTopMargin()==null) config.setTopMargin(MAIN_ACTION_CONTAINER_DEFAULT_TOP_MARGIN_DP);
			if(config.getRightMargin()==null) config.setRightMargin(MAIN_ACTION_CONTAINER_DEFAULT_RIGHT_MARGIN_DP);
			if(config.getBottomMargin()==null) config.setBottomMargin(MAIN_ACTION_CONTAINER_DEFAULT_BOTTOM_MARGIN_DP);
		} else {
			// When the config has no margin, a fresh one gets 8 dp on all four sides.
			config = new CardElementMargin();
			config.setLeftMargin(MAIN_ACTION_CONTAINER_DEFAULT_LEFT_MARGIN_DP);
			config.setTopMargin(MAIN_ACTION_CONTAINER_DEFAULT_TOP_MARGIN_DP);
			config.setRightMargin(MAIN_ACTION_CONTAINER_DEFAULT_RIGHT_MARGIN_DP);
			config.setBottomMargin(MAIN_ACTION_CONTAINER_DEFAULT_BOTTOM_MARGIN_DP);
		}

		actionsElementView.setMargin(config);
	}

	@VisibleForTesting
	public void setupLeftActions(ActionsElementConfig actionsElementConfig) {
		List<ActionElementImpl> leftActions = actionsElementConfig.getLeftActions();

		if (leftActions == null || leftActions.isEmpty()) {
			// An empty side is disabled and never receives a list.
			actionsElementView.disableLeftActions();
			showWarningLog("Block-Card: Actions left configuration is missing!");
			return;
		}

		actionsElementView.enableLeftActions();
		actionsElementView.setLeftActions(leftActions);
	}

	@VisibleForTesting
	public void setupRightActions(ActionsElementConfig actionsElementConfig) {
		List<ActionElementImpl> rightActions = actionsElementConfig.getRightActions();

		if (rightActions == null || rightActions.isEmpty()) {
			actionsElementView.disableRightActions();
			showWarningLog("Block-Card: Actions right configuration is missing!");
			return;
		}

		actionsElementView.enableRightActions();
		actionsElementView.setRightActions(rightActions);
	}

	@VisibleForTesting
	public void showWarningLog(String message) {
		// Routed through this overridable method so tests can intercept warnings; Timber.w logs at
		// warn level.
		Timber.w(message);
	}
}
