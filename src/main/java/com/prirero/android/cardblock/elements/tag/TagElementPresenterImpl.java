/*
 * Turns a TagElementConfig into switches on the tag view. setup checks the config and then, in
 * turn, shows or hides the title, sets single selection, hands over the tag list and supplies a
 * complete margin. The presenter only pushes values. TagElementViewImpl stores them and builds its
 * widgets later in getView, so setup has to run before that.
 */
package com.prirero.android.cardblock.elements.tag;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.common.base.Preconditions;
import com.prirero.android.cardblock.elements.CardElementMargin;

import java.util.List;

/**
 * This class is responsible for handling the logic for the views based on the received TagElement configs.
 */

public class TagElementPresenterImpl implements TagElementContract.TagElementPresenter {
    /**
     * Default margins in dp, applied to each side the config leaves null; only top and bottom are
     * non-zero.
     */
    public static final int CONTAINER_DEFAULT_LEFT_MARGIN_DP = 0;
    public static final int CONTAINER_DEFAULT_TOP_MARGIN_DP = 8;
    public static final int CONTAINER_DEFAULT_RIGHT_MARGIN_DP = 0;
    public static final int CONTAINER_DEFAULT_BOTTOM_MARGIN_DP = 8;

    private TagElementContract.TagElementView tagElementView;

    public TagElementPresenterImpl(@NonNull TagElementContract.TagElementView tagElementView) {
        this.tagElementView = Preconditions.checkNotNull(tagElementView, "TagElementView is NULL!");
    }

    @Override
    public void setup(@NonNull TagElementConfig tagElementConfig) {
        Preconditions.checkNotNull(tagElementConfig, "TagElement config is NULL!");
        setupTitle(tagElementConfig);
        setupSelectable(tagElementConfig);
        setupTagElements(tagElementConfig);
        setupMargin(tagElementConfig);
    }

    @VisibleForTesting
    public void setupTitle(TagElementConfig tagElementConfig) {
        String title = tagElementConfig.getTitle();
        // A null title and an empty title both count as no title, so the view leaves out the title
        // row.
        if (title == null || title.isEmpty()) {
            tagElementView.disableTitle();
        } else {
            tagElementView.enableTitle();
            tagElementView.setTitle(title);
        }
    }

    @VisibleForTesting
    public void setupSelectable(TagElementConfig tagElementConfig) {
        if (tagElementConfig.isSelectable()) {
            tagElementView.enableSelectable();
        } else {
            tagElementView.disableSelectable();
        }
    }

    @VisibleForTesting
    public void setupTagElements(TagElementConfig tagElementConfig) {
        List<TagElementImpl> tagList = tagElementConfig.getTagElements();
        // A missing or empty item list disables the list, so the view adds no tags. Otherwise the
        // same list object is handed over, so selection changes made later in the view write into
        // the config's own tag items.
        if (tagList == null || tagList.isEmpty()) {
            tagElementView.disableList();
        } else {
            tagElementView.enableList();
            tagElementView.setList(tagList);
        }
    }

    @VisibleForTesting
    public void setupMargin(TagElementConfig tagElementConfig) {
        CardElementMargin cardElementMargin = tagElementConfig.getCardElementMargin();

        // An existing margin object is completed in place, so the config keeps the filled values.
        // For example, a margin with only left set to 16 becomes 16, 8, 0, 8 for left, top, right
        // and bottom.
        if (cardElementMargin != null) {
            if (cardElementMargin.getLeftMargin() == null) {
                cardElementMargin.setLeftMargin(CONTAINER_DEFAULT_LEFT_MARGIN_DP);
            }

            if (cardElementMargin.getTopMargin() == null) {
                cardElementMargin.setTopMargin(CONTAINER_DEFAULT_TOP_MARGIN_DP);
            }

            if (cardElementMargin.getRightMargin() == null) {
                cardElementMargin.setRightMargin(CONTAINER_DEFAULT_RIGHT_MARGIN_DP);
            }

            if (cardElementMargin.getBottomMargin() == null) {
                cardElementMargin.setBottomMargin(CONTAINER_DEFAULT_BOTTOM_MARGIN_DP);
            }
        } else {
            cardElementMargin = new CardElementMargin();
            cardElementMargin.setLeftMargin(CONTAINER_DEFAULT_LEFT_MARGIN_DP);
            cardElementMargin.setTopMargin(CONTAINER_DEFAULT_TOP_MARGIN_DP);
            cardElementMargin.setRightMargin(CONTAINER_DEFAULT_RIGHT_MARGIN_DP);
            cardElementMargin.setBottomMargin(CONTAINER_DEFAULT_BOTTOM_MARGIN_DP);
        }

        tagElementView.setMargin(cardElementMargin);
    }
}
