/*
 * Serves a ViewPager whose pages are BlockCreator objects. instantiateItem adds the creator's
 * block view to the container and returns the creator as the page key. isViewFromObject and
 * destroyItem map that key back to the same block view. setBlockCreators replaces the list's
 * contents in place.
 */
package com.prirero.android.adapters.listviews;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.prirero.android.models.block.BlockCreator;

import java.util.ArrayList;
import java.util.List;

public class SliderBlockAdapter extends PagerAdapter {

    protected List<BlockCreator> blockCreators = new ArrayList<BlockCreator>();

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(((BlockCreator) object).getBlockView());
    }

    @Override
    public int getCount() {
        return blockCreators.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BlockCreator blockCreator = blockCreators.get(position);
        container.addView(blockCreator.getBlockView());
        return blockCreator;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((BlockCreator) object).getBlockView();
    }

    public void setBlockCreators(List<BlockCreator> blockCreators) {
        this.blockCreators.clear();
        this.blockCreators.addAll(blockCreators);
    }

}
