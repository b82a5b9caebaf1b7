/*
 * Builds a slider block: a paging view whose pages are nested blocks loaded from a data source,
 * with a circle indicator and optional auto-scrolling. setupBlockView keeps one adapter per
 * creator and empties it on reuse, attaches the pager and indicator, then asks the source loader
 * for a list of BlockInfo. The callback builds the page creators, sizes and shows or hides the
 * indicator, fills the adapter, and starts or stops auto-scroll from SliderConfig. themeBlockView
 * styles only the background and the indicator and, unlike the list block, does not call the
 * parent theming.
 */
package com.prirero.android.models.block;

import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.adapters.listviews.SliderBlockAdapter;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.ds.SourceLoader;
import com.prirero.android.models.ds.TypedSourceConsumer;
import com.prirero.android.ui.views.AutoScroll.AutoScrollViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Collections;
import java.util.List;

public class SliderBlockCreator extends ContainerBlockCreator<SliderContent, SliderBlockCreator.SliderBlockViewHolder> {
    /**
     * Created on the first setup and reused afterwards, so a rebound view gets the same adapter
     * instance.
     */
    private SliderBlockAdapter sliderBlockAdapter;

    public static class SliderBlockViewHolder extends BlockViewHolder {
        final AutoScrollViewPager viewPager;
        final CirclePageIndicator pageIndicator;

        public SliderBlockViewHolder(ViewGroup blockView) {
            super(blockView);
            viewPager = (AutoScrollViewPager) blockView.findViewById(R.id.block_pager);
            pageIndicator = (CirclePageIndicator) blockView.findViewById(R.id.block_page_indicator);
        }
    }

    public SourceLoader getPageBlocksSourceLoader() {
        return getBlockData().getSourceLoader();
    }

    public SliderConfig getSliderConfig() {
        return getBlockData().getSliderConfig();
    }

    @Override
    public SliderBlockData getBlockData() {
        return (SliderBlockData) super.getBlockData();
    }


    @Override
    public SliderBlockCreator setupBlockView() {
        super.setupBlockView();
        if (sliderBlockAdapter == null) {
            sliderBlockAdapter = new SliderBlockAdapter();
        } else {
            // On reuse the old pages are dropped before the new source loads, so the pager does
            // not keep the previous pages while the new list arrives.
            sliderBlockAdapter.setBlockCreators(Collections.<BlockCreator>emptyList());
        }
        viewHolder.viewPager.setAdapter(sliderBlockAdapter);
        viewHolder.pageIndicator.setViewPager(viewHolder.viewPager);

        // Could be extracted into container block logic
        getPageBlocksSourceLoader().loadTypedSource(new TypeReference<List<BlockInfo>>() {
        }, new TypedSourceConsumer<List<BlockInfo>>() {
            @Override
            public void onTypedSourceLoaded(List<BlockInfo> sliderPageBlocksInfo) {
                List<BlockCreator> additionalBlockCreators = buildNestedBlockCreators(sliderPageBlocksInfo,
                                                                                      viewHolder.viewPager);
                // Asks the pager to keep every page besides the current one: with 4 pages the
                // limit is 3.
                viewHolder.viewPager.setOffscreenPageLimit(additionalBlockCreators.size() - 1);

                // Once the indicator is GONE it stays GONE on later loads, whatever the page
                // count; it is also hidden when there is one page or none.
                if (viewHolder.pageIndicator.getVisibility() == View.GONE || additionalBlockCreators.size() <= 1) {
                    viewHolder.pageIndicator.setVisibility(View.GONE);
                } else if (viewHolder.pageIndicator.getVisibility() != View.VISIBLE) {
                    viewHolder.pageIndicator.setVisibility(View.VISIBLE);
                }

                // Allows three radii per dot plus horizontal padding: 4 dots of radius 5 with 10
                // padding on each side give 4*5*3+20 = 80 pixels.
                float viewWidth = additionalBlockCreators.size() * viewHolder.pageIndicator.getRadius()
                        * 3f + viewHolder.pageIndicator.getPaddingRight()
                        + viewHolder.pageIndicator.getPaddingLeft();
                viewHolder.pageIndicator.getLayoutParams().width = CouchTyper.toInt(Float.valueOf(viewWidth));
                sliderBlockAdapter.setBlockCreators(additionalBlockCreators);
                sliderBlockAdapter.notifyDataSetChanged();

                // Auto-scroll runs only when a config with an interval exists; otherwise any
                // auto-scroll left over from an earlier binding is stopped.
                if (getSliderConfig() != null && getSliderConfig().getAutoSlidingMillis() != null) {
                    final int getAutoSlidingMillis = getSliderConfig().getAutoSlidingMillis();
                    viewHolder.viewPager.setInterval(getAutoSlidingMillis);
                    viewHolder.viewPager.startAutoScroll();
                } else {
                    viewHolder.viewPager.stopAutoScroll();
                }
            }
        });
        return this;
    }

    @Override
    public SliderBlockCreator themeBlockView() {
        JsonNode directives = getBlockDirectives();
        Themer.themeBackgroundView(viewHolder.blockContentView, directives);
        Themer.themeCirclePagerIndicator("page_control", viewHolder.pageIndicator, directives);
        return this;
    }
}
