/*
 * Block data whose actions are a structured Actions object rather than a list of strings, read by
 * Jackson from the "actions" key. Actions groups single script entries (toggle, block tap,
 * profile, autocomplete, attendance, links, supplementary), footer and moderator button lists, a
 * load-previous action, toolbar actions and a contextual menu. NewBlockCreator reads the block
 * action from here to decide whether a block is clickable.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.AppScriptButton;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.actions.LoadPreviousAction;
import com.prirero.android.modules.feed.data.FeedContextualMenu;
import com.prirero.android.modules.feed.data.FeedToolbarActions;

import java.util.ArrayList;
import java.util.List;

public class MultipleActionBlockData<C extends BlockContent> extends BlockData<C, MultipleActionBlockData.Actions> {
    private static final long serialVersionUID = -646761104934668117L;

    /**
     * Stays null when the JSON has no "actions" key, which is why NewBlockCreator checks it before
     * use.
     */
    @JsonProperty("actions")
    private Actions actions;

    @Override
    public Actions getActions() {
        return actions;
    }

    public class Actions {
        @JsonProperty("toggle")
        private AppScriptInfo toggle;

        @JsonProperty("footer_left")
        private List<AppScriptButton> leftActions = new ArrayList<>();

        @JsonProperty("footer_right")
        private List<AppScriptButton> rightActions = new ArrayList<>();

        /**
         * Single script entries have no default and stay null when their key is missing, so
         * callers must check them.
         */
        @JsonProperty("block")
        private AppScriptInfo blockAction;

        @JsonProperty("load_previous")
        private LoadPreviousAction loadPrevious;


        @JsonProperty("toolbar_actions")
        private FeedToolbarActions feedToolbarActions = new FeedToolbarActions();

        @JsonProperty("profile")
        private AppScriptInfo feedProfile;

        @JsonProperty("supplementary")
        private AppScriptInfo supplementary;

        @JsonProperty("contextual_menu")
        private FeedContextualMenu feedContextualMenu;

        @JsonProperty("autocomplete")
        private AppScriptInfo autocomplete;

        @JsonProperty("attendance")
        private AppScriptInfo attendanceAction;

        @JsonProperty("links")
        private AppScriptInfo links;

        @JsonProperty("moderator_actions")
        private List<AppScriptButton> moderatorActions = new ArrayList<>();

        public AppScriptInfo getAttendanceAction() {
            return attendanceAction;
        }
        public AppScriptInfo getAutocomplete() {
            return autocomplete;
        }
        public AppScriptInfo getBlockAction() {
            return blockAction;
        }
        public FeedContextualMenu getFeedContextualMenu() {
            return feedContextualMenu;
        }
        public AppScriptInfo getFeedProfile() {
            return feedProfile;
        }
        public FeedToolbarActions getFeedToolbarActions() {
            return feedToolbarActions;
        }
        public List<AppScriptButton> getLeftActions() {
            return leftActions;
        }
        public AppScriptInfo getLinks() {
            return links;
        }
        public LoadPreviousAction getLoadPrevious() {
            return loadPrevious;
        }
        public List<AppScriptButton> getModeratorActions() {
            return moderatorActions;
        }
        public List<AppScriptButton> getRightActions() {
            return rightActions;
        }
        public AppScriptInfo getSupplementary() {
            return supplementary;
        }
        public AppScriptInfo getToggle() {
            return toggle;
        }

        /**
         * The moderator button list is the one Actions member that can be replaced after parsing.
         */
        public void setModeratorActions(List<AppScriptButton> moderatorActions) {
            this.moderatorActions = moderatorActions;
        }
    }
}
