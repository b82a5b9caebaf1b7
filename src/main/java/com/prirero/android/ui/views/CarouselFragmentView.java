/*
 * Shows a swipeable carousel of slides inside a navigation fragment, using a ViewPager of
 * CarouselPageFragment pages and a circle indicator. Slides arrive as maps through displaySlides,
 * and the pager asks for each page when it needs it; the page's strings are then rendered from the
 * nav doc's Mustache templates. Every position change, whether set in code or swiped, goes through
 * setPosition. That method records the position on the fragment, moves the pager and lets the
 * adapter show data only on the current page. Only the last slide gets the nav doc's tap action.
 */
package com.prirero.android.ui.views;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.fragments.CarouselNavFragment;
import com.prirero.android.fragments.CarouselPageFragment;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.utils.RenderValues;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarouselFragmentView extends NavFragmentView<NavDoc, CarouselNavFragment> {

    protected CarouselViewHolder mHolder;
    private PagerAdapter mPagerAdapter;

    public CarouselFragmentView(CarouselNavFragment fragment, NavDoc navDoc, View view) {
        super(fragment, navDoc, view);

        // The holder must exist before setupViews, which reads the pager and indicator from it.
        mHolder = new CarouselViewHolder(view);
        setupViews();
    }

    /**
     * Slides are set first so that the pager's count covers currentPosition before that position
     * is selected.
     */
    public void displaySlides(List<Map<String, Object>> slides, int currentPosition) {
        mPagerAdapter.addAll(slides);
        setPosition(currentPosition);
    }

    /**
     * Keeps three things in step: the fragment's stored position, the pager's current item and
     * which page shows its data. Swipes reach this method through the indicator's listener, so
     * programmatic moves and user moves share one path.
     */
    public void setPosition(int position) {
        ((CarouselNavFragment) getFragment()).setPosition(position);
        mHolder.pager.setCurrentItem(position);
        ((PagerAdapter) mHolder.pager.getAdapter()).showData(position);
    }

    @Override
    public void setupViews() {
        // Pages are child fragments of this nav fragment, so they are managed by its child
        // FragmentManager.
        mPagerAdapter = new PagerAdapter(getChildFragmentManager());

        // The pager keeps no saved state of its own; the position is handed to the fragment in
        // setPosition instead.
        mHolder.pager.setSaveEnabled(false);

        // Padding and children are not clipped, so neighbouring pages can show at the edges beside
        // the current one.
        mHolder.pager.setClipToPadding(false);
        mHolder.pager.setAdapter(mPagerAdapter);
        // This 15 pixel margin is replaced by the density-scaled margin in themeViews, which runs
        // at the end of this method.
        mHolder.pager.setPageMargin(15);
        mHolder.pager.setClipChildren(false);

        // The indicator becomes the pager's page-change listener and forwards events to the
        // listener set below, so a selected page reaches setPosition.
        mHolder.circlePageIndicator.setViewPager(mHolder.pager);
        mHolder.circlePageIndicator.setRadius(DeviceHelper.fromDensity(5));
        mHolder.circlePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        setupToolBar();

        themeViews();
    }

    @Override
    protected void themeViews() {
        super.themeViews();

        JsonNode directives = getNavThemeDirectives();

        themeToolBar();

        Themer.themeBackgroundView("view", getView(),
                directives);

        // The margin is scaled by screen density, so 20 becomes 20dp worth of pixels on any
        // screen.
        mHolder.pager.setPageMargin((int) DeviceHelper.fromDensity(20));

        // The screen width is passed on so the themer can size the image pager relative to it.
        int width = DeviceHelper.getScreenWidth(getFragment().getActivity());

        Themer.themeImagePagerSize("image_view", mHolder.pager, directives, width);
        Themer.themeCirclePagerIndicator("page_control", mHolder.circlePageIndicator, directives);
    }

    @Override
    public NavFragmentViewHolder getViewHolder() {
        return mHolder;
    }


    private class PagerAdapter extends FragmentStatePagerAdapter {
        protected List<Map<String, Object>> items = new ArrayList<>();

        /**
         * Holds the live page fragments by position. Entries are added in getItem and removed in
         * destroyItem, so showData only touches pages that still exist.
         */
        protected Map<Integer, CarouselPageFragment> screens = new HashMap<>();


        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Keeps the caller's list as given and tells the pager to rebuild its pages.
         */
        public void addAll(List<Map<String, Object>> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page after
            // notifyDataSetChanged, so new slides never reuse old fragments.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            screens.remove(position);

            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Renders the five strings for each page by applying the nav doc's templates to that
         * slide's map. The strings are passed as fragment arguments, together with the nav theme
         * directives.
         */
        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            Map<String, Object> data = items.get(position);

            RenderValues values = new RenderValues(data);

            bundle.putString("title", MustacheHelper.execute(getNavDoc().getMustacheTemplate("title"), values));
            bundle.putString("caption_top", MustacheHelper.execute(getNavDoc().getMustacheTemplate("caption_top"), values));
            bundle.putString("caption_golden", MustacheHelper.execute(getNavDoc().getMustacheTemplate("caption_golden"), values));
            bundle.putString("caption_bottom", MustacheHelper.execute(getNavDoc().getMustacheTemplate("caption_bottom"), values));
            bundle.putString("img", MustacheHelper.execute(getNavDoc().getMustacheTemplate("img"), values));

            CarouselPageFragment carouselPageFragment = new CarouselPageFragment();
            carouselPageFragment.setArguments(bundle);
            carouselPageFragment.setDirectives(getNavThemeDirectives());


            screens.put(position, carouselPageFragment);

            return carouselPageFragment;
        }

        /**
         * Hides data on every live page, then shows it only on the page at position. If hiding one
         * page fails, the error is printed and the remaining pages are still handled.
         */
        public void showData(int position) {
            for (Map.Entry<Integer, CarouselPageFragment> entry : screens.entrySet()) {
                try {
                    entry.getValue().hideData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (screens != null && screens.get(position) != null) {
                screens.get(position).showData();
                //Add the tap action to the last slide
                if (position + 1 == mPagerAdapter.getCount()) {
                    // With three slides, only position 2 gets the action, since 2 + 1 equals the
                    // count of 3.
                    screens.get(position).addOnTapAction(getNavFragment(), getNavDoc());
                }
            }

        }
    }

    /**
     * Looks up the pager, toolbar, button container and indicator by id once, when the view is
     * created.
     */
    public class CarouselViewHolder extends NavFragmentViewHolder {
        protected final ViewPager pager;
        protected final ViewGroup toolbar;
        protected final ViewGroup buttonContainer;
        protected final CirclePageIndicator circlePageIndicator;


        public CarouselViewHolder(View view) {
            super(view);
            this.pager = (ViewPager) view.findViewById(R.id.pager);
            this.toolbar = (ViewGroup) view.findViewById(R.id.toolbar);
            this.buttonContainer = (ViewGroup) view.findViewById(R.id.button_container);
            this.circlePageIndicator = (CirclePageIndicator) view.findViewById(R.id.circles_indicator);
        }

    }

}
