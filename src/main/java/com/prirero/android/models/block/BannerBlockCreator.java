/*
 * Slider block creator that first handles banner-height blocks. It sizes the block view to the
 * banner template's aspect ratio once the parent has a width, and tags the view with a
 * sticky-banner string. Every block then goes through the normal slider setup.
 */
package com.prirero.android.models.block;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.R;

public class BannerBlockCreator extends SliderBlockCreator {

    @Override
    public SliderBlockCreator setupBlockView() {
        if (this.getUiInfo().getHeight() == BlockInfo.UiInfo.Height.BANNER) {
            ViewGroup.MarginLayoutParams viewParams =
                    (ViewGroup.MarginLayoutParams) viewHolder.blockContentView.getLayoutParams();
            Resources resources = viewHolder.blockContentView.getContext().getResources();
            int fullSizeBannerTemplateImageWidth =
                    (int) resources.getDimension(R.dimen.banner_template_image_width);
            int fullSizeBannerTemplateImageHeight =
                    (int) resources.getDimension(R.dimen.banner_template_image_height);

            // Posted so that the parent's width is read after layout; before layout it is 0 and
            // would give a height of 0.
            viewHolder.blockContentView.post(() -> {
                int bannerWidth = ((View)viewHolder.blockContentView.getParent()).getWidth();
                // Keeps the template's aspect ratio. For example, a 360 by 120 template in a
                // parent 1080 px wide gives 1080 * 120 / 360 = 360 px, and integer division drops
                // any fraction.
                int viewHeight = (bannerWidth * fullSizeBannerTemplateImageHeight) / fullSizeBannerTemplateImageWidth;

                viewParams.height = viewHeight;
                viewHolder.blockContentView.setLayoutParams(viewParams);
            });

            // The tag is set at once, before the posted resize has run.
            viewHolder.blockContentView.setTag(resources.getString(R.string.banner_block_sticky_string));
        }

        // Runs for every height, so blocks that are not banner height get only the slider setup.
        return super.setupBlockView();
    }
}
