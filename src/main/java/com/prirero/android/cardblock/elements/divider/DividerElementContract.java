package com.prirero.android.cardblock.elements.divider;

import com.prirero.android.cardblock.elements.CardElement;

/**
 * Contract between {@link DividerElementViewImpl} and {@link DividerElementPresenterImpl}: the
 * presenter resolves color, thickness and margin, the view stores them until it is built.
 */
public interface DividerElementContract {

    /**
     * Extends the shared element view; thickness is the only setter it adds.
     */
    interface DividerElementView extends CardElement.ElementView {

        /**
         * Thickness in dp, always positive.
         */
        void setThickness(int thickness);
    }

    /**
     * Adds nothing beyond binding the generic presenter to DividerElementConfig.
     */
    interface DividerPresenter extends CardElement.ElementPresenter<DividerElementConfig> {
    }
}
