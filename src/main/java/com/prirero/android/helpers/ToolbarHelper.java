/*
 * Builds a toolbar's views from a NavDoc by adding one view or space per ToolbarItem, in item
 * order, into the given layout. Items can be a plain button, an image button, a segmented control
 * or a space. Titles, image URLs and event targets are rendered through MustacheHelper with the
 * given RenderValues. On each tap, the rendered event strings are parsed with PrireRoUri and their
 * functions run against the fragment. A failing event is logged and the remaining ones still run.
 */
package com.prirero.android.helpers;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.databind.JsonNode;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prirero.android.R;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.functions.PrireRoFunction;
import com.prirero.android.models.NavEvent;
import com.prirero.android.models.ToolbarItem;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.ui.elements.FlexibleLayout;
import com.prirero.android.ui.elements.SegmentedControl;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ToolbarHelper {

    protected final static String TAG = "ToolbarHelper";

    private ToolbarHelper() {
    }

    /**
     * Keeps only Tap events, in their original order, and renders each target through
     * MustacheHelper; an empty list yields an empty result.
     */
    public static List<String> getEventTargets(List<NavEvent> events, NavEvent.NavEventType type, RenderValues renderValues) {
        List<String> result = new ArrayList<String>();

        for(NavEvent event : events) {
            if(event.getType() != NavEvent.NavEventType.Tap) // Only "tap" events are collected
                continue;

            result.add(MustacheHelper.execute(event.getTarget(), renderValues));
        }

        return result;
    }

    static public void setupToolbar(NavDoc navDoc, RenderValues renderValues, ViewGroup layout, final Fragment fragment) {
        // A NavDoc without a toolbar leaves the layout untouched, including any views it already
        // holds.
        if (navDoc.getToolbar() == null) {
            return;
        }

        ImageLoader imageLoader = ImageLoader.getInstance();
        LayoutInflater inflater = LayoutInflater.from(layout.getContext());

        // Clearing first means that calling this again rebuilds the toolbar instead of appending
        // to it.
        layout.removeAllViews();

        for (ToolbarItem item : navDoc.getToolbar()) {
            ToolbarItem.ToolbarItemType type = item.getItemType();

            // Every type other than the two button kinds is handled in this block, and each one
            // ends in continue. Types not matched inside it add nothing.
            if (type != ToolbarItem.ToolbarItemType.Button &&
                type != ToolbarItem.ToolbarItemType.ImageButton) {

                // A Space in a layout that is not a FlexibleLayout is skipped, because it does not
                // match the segmented-control check below either.
                if (type == ToolbarItem.ToolbarItemType.Space &&
                    layout instanceof FlexibleLayout) {   // Spaces can only be inserted in flexible container

                    // A positive width gives a fixed space of that width; a width of 0 or less
                    // gives a flexible space.
                    int width = item.getWidth();
                    if (width > 0) {
                        ((FlexibleLayout) layout).addFixedSpace(width);
                    } else {
                        ((FlexibleLayout) layout).addFlexibleSpace();
                    }
                    continue;
                }

                if (type == ToolbarItem.ToolbarItemType.SegmentedControl) {
                    final SegmentedControl segmentedControl = (SegmentedControl) inflater.inflate(R.layout.segmentedcontrol_toolbar, layout, false);
                    JsonNode nav = ThemeHelper.getInstance().getEventTheme().getNav(navDoc);
                    for (ToolbarItem.SegmentedControlElement toolbarElement : item.getElements()) {
                        SegmentedControl.SegmentedButton button = segmentedControl.addButton(MustacheHelper.execute(toolbarElement.getTitle(), renderValues), nav);
                        // Targets are rendered once at build time, so a segment's events stay
                        // fixed until setupToolbar runs again.
                        final List<String> events = ToolbarHelper.getEventTargets(toolbarElement.getEvents(), NavEvent.NavEventType.Tap, renderValues);

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The tapped segment is selected before its events run.
                                button.select();

                                final Iterator<String> i = events.iterator();
                                while (i.hasNext()) {
                                    String event = i.next();
                                    try {
                                        PrireRoFunction function = PrireRoUri.parse(event).getFunction();
                                        if (function != null) {
                                            function.execute(fragment);
                                        }
                                    } catch (Exception ex) {
                                        PrireRoLog.w(TAG, "Unable to execute event: " + event);
                                    }
                                }

                            }
                        });
                    }
                    // Called only after every segment has been added.
                    segmentedControl.displayButtons();
                    layout.addView(segmentedControl);
                }
                continue;
            }

            // Both title and image URL are rendered for each button item, though each type uses
            // only one of them.
            String title = MustacheHelper.execute(item.getTitle(), renderValues);
            String url = MustacheHelper.execute(item.getImage(), renderValues);
            final List<String> tapEvents = ToolbarHelper.getEventTargets(item.getEvents(), NavEvent.NavEventType.Tap, renderValues);

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Iterator<String> i = tapEvents.iterator();
                    while (i.hasNext()) {
                        String event = i.next();
                        try {
                            PrireRoFunction function = PrireRoUri.parse(event).getFunction();
                            if(function != null)
                                function.execute(fragment);
                         } catch(Exception ex) {
                            PrireRoLog.w(TAG, "Unable to execute event string: "+event, ex);
                        }
                    }
                }
            };

            // Both button kinds are inflated from the same layout; only the child that matches the
            // type is set up and made visible.
            ViewGroup v = (ViewGroup) inflater.inflate(R.layout.button_toolbar, layout, false);

            LayoutHelper.matchParentHeight(v);

            if (type == ToolbarItem.ToolbarItemType.Button) {
                Button button = (Button) v.findViewById(R.id.button);
                button.setText(title);
                button.setOnClickListener(clickListener);
                button.setVisibility(View.VISIBLE);
                themeButton(navDoc, button);
            } else if (type == ToolbarItem.ToolbarItemType.ImageButton) {
                ImageButton button = (ImageButton) v.findViewById(R.id.image_button);
                button.setOnClickListener(clickListener);
                button.setVisibility(View.VISIBLE);
                // The image loads asynchronously; requesting layout once it completes lets the
                // toolbar remeasure for the bitmap's size.
                imageLoader.displayImage(url, button, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        view.requestLayout();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            }
            layout.addView(v);

        }
    }

    /**
     * Styles the button with the "bar_button" settings from the event theme's nav section for this
     * NavDoc.
     */
    private static void themeButton(NavDoc doc, Button button) {
        Themer.themeButton("bar_button", button, ThemeHelper.getInstance().getEventTheme().getNav(doc));
    }
}
