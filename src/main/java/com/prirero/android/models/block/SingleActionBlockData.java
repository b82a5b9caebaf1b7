package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Block data whose actions are a plain list of targets, run in order when the block is clicked.
 */
public class SingleActionBlockData<C extends BlockContent> extends BlockData<C, List<String>> {
    private static final long serialVersionUID = 2956437129741178803L;

    @JsonProperty("actions")
    private List<String> actions;

    @Override
    public List<String> getActions() {
        // Null when the JSON has no "actions"; returns the stored list itself, not a copy.
        return actions;
    }
}
