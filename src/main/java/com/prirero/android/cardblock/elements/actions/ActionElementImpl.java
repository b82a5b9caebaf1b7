/*
 * Holds one action button as bound from JSON and exposes its icon, label, styling, navigation path
 * and params. The style getters fill in defaults when the JSON leaves values out. getActionType
 * classifies the action by which of icon and label are present. The test-only setters cover only
 * the display fields, not path or params.
 */
package com.prirero.android.cardblock.elements.actions;

import android.graphics.Color;

import androidx.annotation.VisibleForTesting;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.cardblock.elements.text.TextElementStyleType;
import com.prirero.android.helpers.ThemeHelper;

@SuppressWarnings("unused")
public class ActionElementImpl implements ActionsElementContract.ActionElement {

	public static final String ACTION_LABEL_DEFAULT_GRAY_COLOR = "#808080";
	public static final int ACTION_LABEL_DEFAULT_FONT_SIZE = 14;
	public static final TextElementStyleType ACTION_LABEL_DEFAULT_FONT_STYLE = TextElementStyleType.BOLD;

	@JsonProperty("icon_url")
	private String actionIconUrl;

	@JsonProperty("label")
	private String actionLabel;

	@JsonProperty("label_color")
	private String actionLabelColor;

	@JsonProperty("label_style")
	private String actionLabelStyle;

	@JsonProperty("label_size")
	private int actionLabelSize;

	@JsonProperty("path")
	private String actionPath;

	@JsonProperty("params")
	private JsonNode actionParam;

	/**
	 * Not bound from JSON; overwritten by every getActionType call.
	 */
	private ActionElementType actionElementType;

	/**
	 * Shared singleton, used only to parse a non-empty label color.
	 */
	private ThemeHelper themeHelper = ThemeHelper.getInstance();

	@Override
	public String getActionIconUrl() {
		return actionIconUrl;
	}

	@Override
	public int getActionLabelColor() {
		// A missing or empty color skips the helper and goes straight to gray; any other string is
		// parsed with gray as its fallback.
		if (actionLabelColor == null || actionLabelColor.isEmpty()) {
			return Color.parseColor(ACTION_LABEL_DEFAULT_GRAY_COLOR);
		}

		return themeHelper.parseColor(actionLabelColor, Color.parseColor(ACTION_LABEL_DEFAULT_GRAY_COLOR));
	}

	@Override
	public int getActionLabelFontSize() {
		// An absent label_size binds as 0, so 0 or any negative size gives 14, while 18 stays 18.
		return actionLabelSize < 1 ? ACTION_LABEL_DEFAULT_FONT_SIZE : actionLabelSize;
	}

	@Override
	public TextElementStyleType getActionLabelFontStyle() {
		// Without a style string the label is bold; otherwise the string is mapped through
		// TextElementStyleType.
		if (actionLabelStyle == null || actionLabelStyle.isEmpty()) {
			return ACTION_LABEL_DEFAULT_FONT_STYLE;
		}

		return TextElementStyleType.fromString(actionLabelStyle);
	}

	@Override
	public String getActionLabelText() {
		return actionLabel;
	}

	@Override
	public JsonNode getActionParams() {
		return actionParam;
	}

	@Override
	public String getActionPath() {
		return actionPath;
	}

	@Override
	public ActionElementType getActionType() {
		// Empty strings count as absent. Icon only gives ICON, label only gives LABEL, both give
		// ICON_WITH_LABEL and neither gives UNKNOWN. For example, icon "" with label "Buy" is
		// LABEL.
		if (actionIconUrl != null && !actionIconUrl.isEmpty() && (actionLabel == null || actionLabel.isEmpty())) {
			actionElementType = ActionElementType.ICON;
		} else if (actionLabel != null && !actionLabel.isEmpty() && (actionIconUrl == null || actionIconUrl.isEmpty())) {
			actionElementType = ActionElementType.LABEL;
		} else if (actionIconUrl != null && !actionIconUrl.isEmpty() && actionLabel != null && !actionLabel.isEmpty()) {
			actionElementType = ActionElementType.ICON_WITH_LABEL;
		} else {
			actionElementType = ActionElementType.UNKNOWN;
		}
		return actionElementType;
	}

	@VisibleForTesting
	public void setActionIconUrl(String actionIconUrl) {
		this.actionIconUrl = actionIconUrl;
	}

	@VisibleForTesting
	public void setActionLabel(String actionLabel) {
		this.actionLabel = actionLabel;
	}

	@VisibleForTesting
	public void setActionLabelColor(String actionLabelColor) {
		this.actionLabelColor = actionLabelColor;
	}

	@VisibleForTesting
	public void setActionLabelSize(int actionLabelSize) {
		this.actionLabelSize = actionLabelSize;
	}

	@VisibleForTesting
	public void setActionLabelStyle(String actionLabelStyle) {
		this.actionLabelStyle = actionLabelStyle;
	}
}
