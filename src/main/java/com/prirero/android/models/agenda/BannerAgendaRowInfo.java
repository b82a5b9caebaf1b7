/*
 * Binds a banner agenda row by loading the banner image, then showing the overlay container with
 * the title and the start and end labels only when at least one of those three strings has text.
 * The title's left margin widens when a time is present, and fonts come from the event theme.
 * Binding does nothing unless the holder is a banner holder.
 */
package com.prirero.android.models.agenda;

import android.view.View;
import android.widget.RelativeLayout;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.adapters.recyclerviews.AgendaDayRecyclerAdapter;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.ImageHelper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;

public class BannerAgendaRowInfo extends BaseAgendaRowInfo {

    private static final long serialVersionUID = 7184085102234557863L;
    @JsonProperty("banner_url")
    private String bannerUrl;

    /**
     * True if title, start or end has text; when all three are null or empty, the whole overlay
     * container is set to GONE.
     */
    private boolean hasElements() {
        return !Strings.isNullOrEmpty(title) || !Strings.isNullOrEmpty(start) || !Strings.isNullOrEmpty(end);
    }

    private boolean hasTimes() {
        return !Strings.isNullOrEmpty(start) || !Strings.isNullOrEmpty(end);
    }

    @Override
    public void bindToViewholder(AgendaDayRecyclerAdapter.BaseAgendaRowViewHolder holder, int position) {
        if (holder instanceof AgendaDayRecyclerAdapter.BannerAgendaViewHolder) {
            AgendaDayRecyclerAdapter.BannerAgendaViewHolder bannerViewHolder = (AgendaDayRecyclerAdapter.BannerAgendaViewHolder) holder;
            // setting the banner image
            ImageLoader.getInstance().displayImage(bannerUrl, bannerViewHolder.imageView, ImageHelper.getHideOnFailImageListener());

            bannerViewHolder.containerLayout.setVisibility(hasElements() ? View.VISIBLE : View.GONE);
            // sorting out the title
            bannerViewHolder.title.setText(title);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bannerViewHolder.title.getLayoutParams();
            // Leaves room for the time labels: with a start or end the title gets 80 through
            // DeviceHelper.fromDensity, otherwise 8, truncated to int.
            layoutParams.leftMargin = (int) DeviceHelper.fromDensity(hasTimes() ? 80.0F : 8.0F);
            bannerViewHolder.title.setLayoutParams(layoutParams);
            // sorting out the start and end labels
            bannerViewHolder.start.setText(start);
            bannerViewHolder.end.setText(end);
            // fonts
            ThemeHelper.getInstance().setFont(ThemeHelper.getInstance().getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Bold.getWeight(), bannerViewHolder.title);
            ThemeHelper.getInstance().setFont(ThemeHelper.getInstance().getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular), Themer.ThemeFontSelector.Regular.getWeight(), bannerViewHolder.start, bannerViewHolder.end);
        }
    }
}
