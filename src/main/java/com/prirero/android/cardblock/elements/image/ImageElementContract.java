/*
 * Defines the two halves of the image element. One is a view of setters and enable/disable
 * switches that the presenter drives. The other is a presenter type that adds nothing beyond the
 * base element presenter bound to ImageElementConfig. Sizes reach the view as plain ints that the
 * presenter has already defaulted.
 */
package com.prirero.android.cardblock.elements.image;

import androidx.annotation.NonNull;

import com.prirero.android.cardblock.elements.CardElement;
import com.prirero.android.cardblock.elements.text.TextElementStyleType;

public interface ImageElementContract {

    interface ImageElementView extends CardElement.ElementView {

        void disableImage();

        void disableOverlaySubtitle();

        void disableOverlayTitle();

        void enableImage();

        void enableOverlaySubtitle();

        void enableOverlayTitle();

        void setImageCornerRadius(int cornerRadius);

        void setImageHeight(int height);

        void setImageMaxWidth(int maxWidth);

        void setImageSrc(@NonNull String imageUrl);

        void setImageWidth(int width);

        /**
         * Receives one color int whose alpha byte already carries the configured opacity.
         */
        void setOverlayColorAndOpacity(int color);

        void setOverlaySubtitle(@NonNull String subtitle);

        void setOverlaySubtitleFontColor(int color);

        void setOverlaySubtitleFontSize(int size);

        void setOverlaySubtitleFontStyle(@NonNull TextElementStyleType textElementStyleType);

        void setOverlayTitle(@NonNull String title);

        void setOverlayTitleFontColor(int color);

        void setOverlayTitleFontSize(int size);

        void setOverlayTitleFontStyle(@NonNull TextElementStyleType textElementStyleType);

        /**
         * Receives 0 when the config gives no positive line count.
         */
        void setOverlayTitleMaxNumOfLines(int maxNumOfLines);
    }

    interface ImageElementPresenter extends CardElement.ElementPresenter<ImageElementConfig> {
    }

}
