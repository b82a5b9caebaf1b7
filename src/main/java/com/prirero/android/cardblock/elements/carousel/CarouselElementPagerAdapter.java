/*
 * Supplies ViewPager pages from a fixed list of card block creators, one page per creator. When
 * the pager asks for a page, that creator's view is set up, fetched, themed and attached, and
 * destroyItem removes it again. Height and page width fraction are set from outside through the
 * two setters and read during page creation and width queries, so they need setting before the
 * pager lays out pages.
 */
package com.prirero.android.cardblock.elements.carousel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.google.common.base.Preconditions;
import com.prirero.android.cardblock.CardBlockCreator;
import com.prirero.android.utils.ScreenUtils;

import java.util.ArrayList;

public class CarouselElementPagerAdapter extends PagerAdapter {

    /**
     * The adapter keeps its own list, so later changes to the caller's list do not change the page
     * count.
     */
    private ArrayList<CardBlockCreator> cardBlockCreators = new ArrayList<>();
    private int cardHeight;
    private double cardWeight;

    public CarouselElementPagerAdapter(ArrayList<CardBlockCreator> cardBlockCreators) {
        Preconditions.checkNotNull(cardBlockCreators, "CardBlockCreators list is NULL!");
        this.cardBlockCreators.clear();
        this.cardBlockCreators.addAll(cardBlockCreators);
    }

    @Override
    public int getCount() {
        return cardBlockCreators.size();
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // The view returned here is itself the page key, which isViewFromObject compares by
        // identity.
        CardBlockCreator blockCreator = cardBlockCreators.get(position);
        blockCreator.setupBlockView();
        ViewGroup view = blockCreator.getBlockView();
        blockCreator.themeBlockView();
        collection.addView(view);

        // A height of 0, the value when setCardHeight was never called, means wrap content;
        // otherwise the dp value is converted to pixels. These params are set on the pager
        // container itself and replaced each time a page is created.
        if (cardHeight != 0) {
            collection.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, ScreenUtils.pxFromDp(collection.getContext(), cardHeight)));
        } else {
            collection.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }

        return view;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public float getPageWidth(int position) {
        // Every page gets the same fraction of the pager width; 0.5 makes each page half as wide
        // as the pager.
        return (float) cardWeight;
    }

    public void setCardHeight(int cardHeight) {
        this.cardHeight = cardHeight;
    }

    public void setCardWeight(double cardWeight) {
        this.cardWeight = cardWeight;
    }

}
