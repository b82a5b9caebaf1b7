/*
 * Static, stateless helpers for views. They add a one-pixel coloured separator, inflate a
 * navigation icon with a borderless ripple, undo every transform an animation may leave behind,
 * and apply a theme-resolved click background.
 */
package com.prirero.android.helpers;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import com.prirero.android.R;

public class ViewHelper {

    /**
     * Height 1 is in pixels, so the line stays one physical pixel thick at any density.
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse.
     */
    public static void addSeparatorLine(LinearLayout parentLayout, String colorCode) {
        View separatorLine = new View(parentLayout.getContext());
        separatorLine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        separatorLine.setBackground(new ColorDrawable(Color.parseColor(colorCode)));
        parentLayout.addView(separatorLine);
    }

    public static View getNavigationIcon(Activity context, int iconResId, String iconDescription) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent means layout attributes on the item's root are not applied,
        // so whoever adds the view must give it its own params.
        View navIcon = inflater.inflate(R.layout.navigation_menu_item, null);
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
        navIcon.setBackgroundResource(outValue.resourceId);

        ImageView imageView = (ImageView) navIcon.findViewById(R.id.navIcon);
        imageView.setImageResource(iconResId);
        imageView.setContentDescription(iconDescription);
        return  navIcon;
    }

    /**
     * Resets the animations applied to the view.
     */

    public static void resetViewState(View view) {
        ViewCompat.setAlpha(view, 1);
        ViewCompat.setScaleY(view, 1);
        ViewCompat.setScaleX(view, 1);
        ViewCompat.setTranslationY(view, 0);
        ViewCompat.setTranslationX(view, 0);
        ViewCompat.setRotation(view, 0);
        ViewCompat.setRotationY(view, 0);
        ViewCompat.setRotationX(view, 0);
        // Integer halves of the measured size centre the pivot; a width of 101 gives a pivot of
        // 50. Before the first measure both sizes are 0, so the pivot lands at the top-left
        // corner.
        ViewCompat.setPivotY(view, view.getMeasuredHeight() / 2);
        ViewCompat.setPivotX(view, view.getMeasuredWidth() / 2);
        view.clearAnimation();
    }

    public static boolean setBackgroundSelector(View view, boolean isBounded){
        TypedValue typedValue = new TypedValue();
        // True selects the borderless attribute and false the bounded one. When the theme lacks
        // the attribute, the background is left unchanged and false is returned.
        boolean foundAttribute = view.getContext().getTheme().resolveAttribute(
            isBounded ? android.R.attr.selectableItemBackgroundBorderless : android.R.attr.selectableItemBackground, typedValue,
            true );
        if (foundAttribute) {
            view.setBackgroundResource(typedValue.resourceId);
        }

        return foundAttribute;
    }
}
