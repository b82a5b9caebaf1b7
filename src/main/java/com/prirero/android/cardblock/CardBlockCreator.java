/*
 * Builds and themes the view for a card block: a card container that holds the views of its child
 * elements, is colored from the block's theme and can run a script action when tapped.
 * setupBlockView reads the element list from the block's embedded data, adds each element's view
 * to the card's inner layout and hides the placeholder image. themeBlockView then sets the
 * background color and the click handler. The view holder must be in place before either step,
 * since both read viewHolder fields.
 */
package com.prirero.android.cardblock;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.VisibleForTesting;
import androidx.cardview.widget.CardView;

import com.prirero.android.R;
import com.prirero.android.cardblock.data.CardBlockAction;
import com.prirero.android.cardblock.data.CardBlockContent;
import com.prirero.android.cardblock.data.CardBlockData;
import com.prirero.android.cardblock.data.CardBlockInfo;
import com.prirero.android.cardblock.elements.CardElement;
import com.prirero.android.cardblock.elements.CardElementImpl;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.NewBlockCreator;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class CardBlockCreator extends NewBlockCreator<CardBlockContent, CardBlockCreator.CardBlockViewHolder> {

    /**
     * Null until the first setupBlockView; once it is set, later setup calls do not add the
     * element views again.
     */
    private List<CardElementImpl> cardElements;
    public static final String CARD_DEFAULT_WHITE_BACKGROUND_COLOR = "#ffffffff";

    @Override
    public BlockCreator setupBlockView() {
        super.setupBlockView();

        if (cardElements == null) {
            cardElements = new ArrayList<>();
            CardBlockData cardBlockData = ((CardBlockInfo) getBlockInfo()).getEmbeddedBlockData();
            // Without data or elements the list stays empty, so setup only hides the placeholder.
            if (cardBlockData != null && cardBlockData.getElements() != null) {
                cardElements = cardBlockData.getElements();
            }
            addCardElementsViews();
            hideCardPlaceHolder();
        }
        return this;
    }

    @VisibleForTesting
    public void addCardElementsViews() {
        try {
            for (CardElement cardElement : cardElements) {
                // an element of an unknown type is read as null and shows nothing
                if (cardElement == null) {
                    continue;
                }
                cardElement.setupView();
                View elementView = cardElement.getView();
                viewHolder.blockCardLayout.addView(elementView);
            }
        } catch (ClassCastException e) {
            Timber.w(e);
        }
    }

    @VisibleForTesting
    public void hideCardPlaceHolder() {
        // Lets the card's inner layout take the full width and grow with its content once the
        // placeholder is gone.
        viewHolder.blockCardLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        viewHolder.cardBlockPlaceholder.setVisibility(View.GONE);
    }

    @Override
    public BlockCreator themeBlockView() {
        setCardBackgroundColor();
        setActionClickListener();
        return this;
    }

    @VisibleForTesting
    public void setCardBackgroundColor() {
        // White is used when the theme or its color is missing or empty, when parseColor falls
        // back to the white it is given, or when any exception is thrown, such as when there is no
        // embedded data.
        try {
            CardBlockInfo cardBlockInfo = (CardBlockInfo) getBlockInfo();
            if (cardBlockInfo.getEmbeddedBlockData().getCardBlockTheme() != null &&
                    cardBlockInfo.getEmbeddedBlockData().getCardBlockTheme().getBackgroundColor() != null &&
                    !cardBlockInfo.getEmbeddedBlockData().getCardBlockTheme().getBackgroundColor().isEmpty()) {
                String backgroundColor = cardBlockInfo.getEmbeddedBlockData().getCardBlockTheme().getBackgroundColor();
                ((CardView) viewHolder.rootCardView).setCardBackgroundColor(BlockCreator.themeHelper.parseColor(backgroundColor, Color.parseColor(CARD_DEFAULT_WHITE_BACKGROUND_COLOR)));
            } else {
                ((CardView) viewHolder.rootCardView).setCardBackgroundColor(Color.parseColor(CARD_DEFAULT_WHITE_BACKGROUND_COLOR));
            }
        } catch (Exception e) {
            showErrorLog("Block-Card - Exception while setting the background color card: " + e);
            ((CardView) viewHolder.rootCardView).setCardBackgroundColor(Color.parseColor(CARD_DEFAULT_WHITE_BACKGROUND_COLOR));
        }
    }

    @VisibleForTesting
    public void showErrorLog(String err) {
        Timber.e(err);
    }

    @VisibleForTesting
    public void setCardBlockViewHolder(CardBlockViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    @VisibleForTesting
    public void setCardElements(List<CardElementImpl> cardElementsList) {
        cardElements = cardElementsList;
    }

    /**
     * No listener is attached when there is no data or no action.
     */
    private void setActionClickListener() {
        final CardBlockData cardBlockData = ((CardBlockInfo) getBlockInfo()).getEmbeddedBlockData();
        final CardBlockAction cardBlockAction = cardBlockData != null ? cardBlockData.getCardBlockAction() : null;
        if (cardBlockAction != null) {
            viewHolder.rootCardView.setOnClickListener((View v) -> {
                List<String> actions = new ArrayList<>();
                String action = "prirero://runscript?{\"path\":\"" + cardBlockAction.getActionPath() + "\"," +  "\"params\":" + cardBlockAction.getActionParams() + "}";
                actions.add(action);
                NavEventsUtils.runActions(actions);
            });
        }
    }


    public static class CardBlockViewHolder extends BlockCreator.BlockViewHolder {
        public ViewGroup rootCardView;
        public LinearLayout blockCardLayout;
        public ImageView cardBlockPlaceholder;

        /**
         * The root view itself is the card; the inner layout and the placeholder are found by id
         * inside it.
         */
        public CardBlockViewHolder(ViewGroup itemView) {
            super(itemView);
            rootCardView = itemView;
            blockCardLayout = (LinearLayout) itemView.findViewById(R.id.blockCardLayout);
            cardBlockPlaceholder = (ImageView) itemView.findViewById(R.id.cardBlockPlaceholder);
        }

        public LinearLayout getBlockCardLayout() {
            return blockCardLayout;
        }
    }
}
