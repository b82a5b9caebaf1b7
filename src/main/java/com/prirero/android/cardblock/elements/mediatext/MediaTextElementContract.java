/*
 * Defines the contract between the media-text presenter and its view. The presenter is typed to
 * MediaTextElementConfig, reads it and pushes each resolved value into the view through these
 * calls. The view has enable and disable calls for the image, title, subtitle, side title and
 * side-title action, plus setters for text, colour, size, style and layout. The side-title action
 * is an interface, so the view receives an action path and JSON params without knowing the
 * concrete type.
 */
package com.prirero.android.cardblock.elements.mediatext;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.cardblock.elements.CardElement;
import com.prirero.android.cardblock.elements.CardElementPosition;
import com.prirero.android.cardblock.elements.CardElementShape;
import com.prirero.android.cardblock.elements.text.TextElementStyleType;

public interface MediaTextElementContract {

    interface MediaTextPresenter extends CardElement.ElementPresenter<MediaTextElementConfig> { }

    /**
     * Describes what the side title triggers: a path string plus free-form JSON parameters.
     */
    interface MediaTextSideTitleAction {
        JsonNode getActionParams();
        String getActionPath();
    }

    /**
     * Sizes named sp are font sizes. Image width and height receive the presenter's dp defaults.
     * Colours are packed int colours, as returned by android.graphics.Color.parseColor.
     */
    interface MediaTextView extends CardElement.ElementView {
        void disableImage();
        void disableSideTitle();
        void disableSideTitleAction();
        void disableSubtitle();
        void disableTitle();
        void enableImage();
        void enableSideTitle();
        void enableSideTitleAction();
        void enableSubtitle();
        void enableTitle();
        void setImageCornerRadius(int imageCornerRadius);
        void setImageHeight(int imageHeight);
        void setImagePosition(@NonNull CardElementPosition position);
        void setImageShape(@NonNull CardElementShape shape);
        void setImageSrc(@NonNull String imageSrc);
        void setImageWidth(int imageWidth);
        void setSideTitle(@NonNull String sideTitle);
        void setSideTitleAction(@NonNull MediaTextSideTitleAction sideTitleActionImpl);
        void setSideTitleColor(int color);
        void setSideTitleFontSize(int sp);
        void setSideTitleFontStyle(@NonNull TextElementStyleType textElementStyle);
        void setSideTitlePosition(@NonNull CardElementPosition position);
        void setSubTitle(@NonNull String subTitle);
        void setSubTitleColor(int color);
        void setSubTitleFontSize(int sp);
        void setSubTitleFontStyle(@NonNull TextElementStyleType textElementStyle);
        void setSubTitleMaxNumOfLines(int maxLines);
        void setTitle(@NonNull String title);
        void setTitleColor(int color);
        void setTitleFontSize(int sp);
        void setTitleFontStyle(@NonNull TextElementStyleType textElementStyle);
        void setTitleMaxNumOfLines(int maxLines);
    }

}
