// A stand-in for AHBottomNavigation (com.aurelhubert.ahbottomnavigation), whose served 2.2.0 is built
// on the old support library and does not work over AndroidX: a bottom bar of tabs, each an icon and a
// title with a count badge, the selected one in the accent colour.
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AHBottomNavigation extends FrameLayout {

    public enum TitleState {
        SHOW_WHEN_ACTIVE,
        ALWAYS_SHOW,
        ALWAYS_HIDE
    }

    public interface OnTabSelectedListener {
        /**
         * Told when tab {@code position} is tapped, or selected with the callback on.
         *
         * @return true if the bar should show that tab as selected
         */
        boolean onTabSelected(int position, boolean wasSelected);
    }

    private final List<AHBottomNavigationItem> items = new ArrayList<>();
    private final List<View> tabViews = new ArrayList<>();
    private final Map<Integer, Integer> notifications = new HashMap<>();
    private final Map<Integer, Boolean> emptyBadges = new HashMap<>();
    private final LinearLayout tabsLayout;
    private OnTabSelectedListener tabSelectedListener;
    private TitleState titleState = TitleState.SHOW_WHEN_ACTIVE;
    private int currentItem = 0;
    private int defaultBackgroundColor = Color.WHITE;
    private int accentColor = 0xff3f51b5;
    private int inactiveColor = 0xff747474;
    private int notificationBackgroundColor = 0xfff63d2b;
    private int notificationTextColor = Color.WHITE;

    public AHBottomNavigation(Context context) {
        this(context, null);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tabsLayout = new LinearLayout(context);
        tabsLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, dp(56)));
        setBackgroundColor(defaultBackgroundColor);
    }

    public void addItem(AHBottomNavigationItem item) {
        items.add(item);
        createItems();
    }

    public void removeAllItems() {
        items.clear();
        createItems();
    }

    public int getItemsCount() {
        return items.size();
    }

    public AHBottomNavigationItem getItem(int position) {
        return items.get(position);
    }

    public void setTitleState(TitleState titleState) {
        this.titleState = titleState;
        createItems();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.tabSelectedListener = listener;
    }

    public void removeOnTabSelectedListener() {
        this.tabSelectedListener = null;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Selects tab {@code position}; -1 or any other position outside the tabs leaves none selected.
     * With {@code useCallback} the listener is told, and decides whether the tab shows as selected.
     */
    public void setCurrentItem(int position, boolean useCallback) {
        // A position past the last tab clears the selection in this stub, while the library logs a
        // warning and keeps its current tab.
        if (useCallback && tabSelectedListener != null && position >= 0 && position < items.size()) {
            boolean select = tabSelectedListener.onTabSelected(position, position == currentItem);
            if (!select) {
                return;
            }
        }
        currentItem = position;
        updateItems();
    }

    public void setCurrentItem(int position) {
        setCurrentItem(position, true);
    }

    public void setDefaultBackgroundColor(int color) {
        defaultBackgroundColor = color;
        setBackgroundColor(color);
    }

    public void setAccentColor(int color) {
        accentColor = color;
        updateItems();
    }

    public void setInactiveColor(int color) {
        inactiveColor = color;
        updateItems();
    }

    public void setNotificationBackgroundColor(int color) {
        notificationBackgroundColor = color;
        updateItems();
    }

    public void setNotificationTextColor(int color) {
        notificationTextColor = color;
        updateItems();
    }

    /**
     * Shows {@code count} on the badge of tab {@code position}; 0 or less hides it, unless
     * {@code showEmptyBadge} asks for an empty badge then. A count for a tab not added yet is shown
     * once it is.
     */
    public void setNotification(int position, int count, boolean showEmptyBadge) {
        // The position comes first and the count second here, the reverse of the library's
        // setNotification(int, int), which takes the count first. This stub also stores a count
        // for any position, where the library throws IndexOutOfBoundsException for a position
        // outside its items.
        notifications.put(position, count);
        emptyBadges.put(position, showEmptyBadge);
        updateItems();
    }

    public void setNotification(int position, int count) {
        setNotification(position, count, false);
    }

    private void createItems() {
        tabsLayout.removeAllViews();
        tabViews.clear();
        Context context = getContext();
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            FrameLayout tab = new FrameLayout(context);
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(context);
            icon.setImageDrawable(items.get(i).getDrawable(context));
            content.addView(icon, new LinearLayout.LayoutParams(dp(24), dp(24)));
            TextView title = new TextView(context);
            title.setText(items.get(i).getTitle(context));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            title.setSingleLine(true);
            title.setGravity(Gravity.CENTER);
            content.addView(title, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            tab.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            TextView badge = new TextView(context);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            badge.setGravity(Gravity.CENTER);
            badge.setPadding(dp(4), 0, dp(4), 0);
            LayoutParams badgeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(16),
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            badgeParams.leftMargin = dp(16);
            badgeParams.topMargin = dp(4);
            tab.addView(badge, badgeParams);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(position, true);
                }
            });
            tab.setTag(new TabViews(icon, title, badge));
            tabsLayout.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
            tabViews.add(tab);
        }
        updateItems();
    }

    private void updateItems() {
        for (int i = 0; i < tabViews.size(); i++) {
            TabViews views = (TabViews) tabViews.get(i).getTag();
            boolean selected = i == currentItem;
            int color = selected ? accentColor : inactiveColor;
            Drawable drawable = views.icon.getDrawable();
            if (drawable != null) {
                drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
            views.title.setTextColor(color);
            boolean showTitle = titleState == TitleState.ALWAYS_SHOW
                    || (titleState == TitleState.SHOW_WHEN_ACTIVE && selected);
            views.title.setVisibility(showTitle ? VISIBLE : GONE);

            Integer count = notifications.get(i);
            if (count != null && (count > 0 || Boolean.TRUE.equals(emptyBadges.get(i)))) {
                views.badge.setText(count > 99 ? "99+" : count > 0 ? String.valueOf(count) : "");
                views.badge.setTextColor(notificationTextColor);
                GradientDrawable background = new GradientDrawable();
                background.setColor(notificationBackgroundColor);
                background.setCornerRadius(dp(8));
                views.badge.setBackground(background);
                views.badge.setVisibility(VISIBLE);
            } else {
                views.badge.setVisibility(GONE);
            }
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private static final class TabViews {
        final ImageView icon;
        final TextView title;
        final TextView badge;

        TabViews(ImageView icon, TextView title, TextView badge) {
            this.icon = icon;
            this.title = title;
            this.badge = badge;
        }
    }
}
