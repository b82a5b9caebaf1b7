/*
 * Shows a carousel of slides whose data, a list of string-keyed maps, comes from the nav
 * document's source loader. The first onCreateView shows a progress bar and starts a load through
 * a CarouselNavConsumer given this fragment; onSlidesLoaded then records the load finish, shows
 * the slides and hides the progress bar. Later view creations reuse the cached mData. The page to
 * start on lives in mPagerPosition, restored from saved state in onCreate or set through
 * setPosition, and passed to the view whenever slides are displayed.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.R;
import com.prirero.android.models.ds.SourceConsumer;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.ui.views.CarouselFragmentView;

import java.util.List;
import java.util.Map;

public class CarouselNavFragment extends NavFragment<NavDoc, CarouselFragmentView> {

    protected CarouselFragmentView mView;
    protected List<Map<String, Object>> mData;
    /**
     * Written here only by the onCreate restore and setPosition, so the value saved in
     * onSaveInstanceState is the last one set that way, not one read back from the pager.
     */
    protected int mPagerPosition;

    @Override
    protected void initAnalyticsTracking() {
        super.initAnalyticsTracking();
        analyticsNavEvent.setDs(getNavDoc().getDataSource());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (null != savedInstanceState) {
            mPagerPosition = savedInstanceState.getInt("pager_position");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;

        v = inflateFragmentView(inflater, container, R.layout.fragment_carousel_nav);
        mView = new CarouselFragmentView(this, getNavDoc(), v);

        if (null == mData) {
            mView.showProgressBar();
            trackDsLoadStart();
            getNavDoc().getSourceLoader().loadSource(new CarouselNavConsumer(this));
        } else {
            this.displaySlides(mData);
        }

        return mView.getView();
    }

    public void onSlidesLoaded(List<Map<String, Object>> data) {
        trackDsLoadFinished();
        this.displaySlides(data);
        mView.hideProgressBar();
    }

    protected void displaySlides(List<Map<String, Object>> data) {
        // Caching the slides lets onCreateView display them directly when the view is recreated.
        mData = data;
        mView.displaySlides(mData, mPagerPosition);
    }

    @Override
    protected void onReloadTriggered() {
        // A reload shows no progress bar and records no analytics timing; it replaces the cached
        // slides and redisplays them at the stored position.
        getNavDoc().getSourceLoader().loadSource(new SourceConsumer() {
            @Override
            public void onSourceLoaded(List<Map<String, Object>> data) {
                displaySlides(data);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Key must match the one read back in onCreate.
        outState.putInt("pager_position", mPagerPosition);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Marks the root view with the with_pager tag every time the fragment starts.
        getView().setTag("with_pager");
    }

    /**
     * Must be called before the UI is created.
     */
    public void setPosition(int pagerPosition) {
        // The value is read only inside displaySlides, so a call made after slides are shown takes
        // effect at the next display.
        mPagerPosition = pagerPosition;
    }
}
