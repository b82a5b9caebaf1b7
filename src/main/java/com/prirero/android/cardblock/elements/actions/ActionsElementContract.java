/*
 * Groups the roles of the actions element. The view shows left and right action lists and switches
 * each side on or off, the presenter configures it from ActionsElementConfig, and each action
 * exposes its label, icon, styling and target.
 */
package com.prirero.android.cardblock.elements.actions;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.cardblock.elements.CardElement;
import com.prirero.android.cardblock.elements.text.TextElementStyleType;

import java.util.List;

public interface ActionsElementContract {

	interface ActionsElementView extends CardElement.ElementView {

		void setLeftActions(@NonNull List<ActionElementImpl> leftActions);

		void setRightActions(@NonNull List<ActionElementImpl> rightActions);

		void disableLeftActions();

		void disableRightActions();

		void enableLeftActions();

		void enableRightActions();
	}

	interface ActionsElementPresenter extends CardElement.ElementPresenter<ActionsElementConfig> {

	}

	/**
	 * Read-only view of one action; in ActionElementImpl the label color comes back already parsed
	 * to an int.
	 */
	interface ActionElement {

		String getActionLabelText();

		String getActionPath();

		JsonNode getActionParams();

		String getActionIconUrl();

		int getActionLabelColor();

		TextElementStyleType getActionLabelFontStyle();

		int getActionLabelFontSize();

		ActionElementType getActionType();
	}
}
