package com.prirero.android.cardblock.data;

import com.prirero.android.models.block.BlockContent;

/**
 * A card has no content of its own beyond the base title: what it shows comes from the elements
 * of its embedded data.
 */
public class CardBlockContent extends BlockContent {
    /**
     * Fixed so serialized content stays readable after the class changes.
     */
    private static final long serialVersionUID = 2413350987316826361L;
}
