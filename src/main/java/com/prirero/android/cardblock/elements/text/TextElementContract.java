/*
 * Declares the view and presenter roles for a text card element. The presenter reads a
 * TextElementConfig and pushes each resolved setting into the view through these setters, and the
 * view builds its widgets from the stored values.
 */
package com.prirero.android.cardblock.elements.text;

import androidx.annotation.NonNull;

import com.prirero.android.cardblock.elements.CardElement;
import com.prirero.android.cardblock.elements.CardElementPosition;

/**
 * This interface is a contract between {@link TextElementViewImpl} and {@link TextElementPresenterImpl}.
 */

public interface TextElementContract {

    interface TextElementView extends CardElement.ElementView {

        /**
         * These two calls decide whether the view builds a text widget at all.
         */
        void disableText();
        void enableText();
        void setAlignment(@NonNull CardElementPosition alignment);
        void setColor(int color);
        void setMaxNumOfLines(int maxLines);
        void setSize(int textSize);
        void setStyle(@NonNull TextElementStyleType style);
        void setText(@NonNull String text);
    }

    /**
     * Takes a TextElementConfig through the inherited element-presenter contract.
     */
    interface TextElementPresenter extends CardElement.ElementPresenter<TextElementConfig> {
    }
}
