package com.prirero.android.cardblock.elements.actions;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.cardblock.elements.CardElementConfig;

import java.util.List;

/**
 * Actions element settings: the actions shown on the left and on the right of the card's footer.
 * A side missing from the JSON is null and is disabled by the presenter.
 */
public class ActionsElementConfig extends CardElementConfig {

    /**
     * JSON keys of the two action lists. A missing key leaves the list null rather than empty.
     */
    private static final String LEFT_ACTIONS_CONFIG_KEY = "left_actions";
    private static final String RIGHT_ACTIONS_CONFIG_KEY = "right_actions";

    @JsonProperty(LEFT_ACTIONS_CONFIG_KEY)
    private List<ActionElementImpl> leftActions;

    @JsonProperty(RIGHT_ACTIONS_CONFIG_KEY)
    private List<ActionElementImpl> rightActions;

    /**
     * Callers must handle null as well as an empty list.
     */
    public List<ActionElementImpl> getLeftActions() {
        return leftActions;
    }

    public List<ActionElementImpl> getRightActions() {
        return rightActions;
    }
}
