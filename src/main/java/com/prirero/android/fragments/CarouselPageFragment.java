/*
 * Renders one carousel page: an image plus an optional title and three optional captions, all
 * taken from the fragment's arguments bundle under "title", "caption_top", "caption_golden",
 * "caption_bottom" and "img". Once the image has loaded, its parent is sized to the image and the
 * golden caption is pushed down to 62% of the image height. Styling directives set through
 * setDirectives before the view is created are applied in onCreateView. showData and hideData
 * toggle only the texts that were supplied, and addOnTapAction needs the view to exist because it
 * attaches to the image view.
 */
package com.prirero.android.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Strings;
import com.hipmob.gifanimationdrawable.GifAnimationDrawable;
import com.prirero.android.R;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.NavEvent;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.ui.elements.gif.Imager;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

public class CarouselPageFragment extends Fragment {
    protected static final String TAG = CarouselPageFragment.class.getSimpleName();

    /**
     * View references bound in onCreateView; every method that touches them needs the view to be
     * created first.
     */
    private ImageView imageView;
    private TextView title;
    private TextView captionTop;
    private TextView captionGolden;
    private TextView captionBottom;
    /**
     * Argument texts; a null or empty value leaves the matching TextView untouched by the set,
     * show and hide calls.
     */
    private String imageTitle;
    private String imageCaptionTop;
    private String imageCaptionGolden;
    private String imageCaptionBottom;
    private String imgPath;
    /**
     * Theming directives, read only in onCreateView, so they take effect only if set before the
     * view is created.
     */
    private JsonNode mDirectives;

    /**
     * Each tap on the image runs the nav document's event specs for the LastPageTap type through
     * the given fragment, with empty render values.
     */
    public void addOnTapAction(final NavFragment fragment, final NavDoc navDocument) {
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fragment.executeEvents(navDocument.getNavEventSpecs(), NavEvent.NavEventType.LastPageTap, new RenderValues());
            }
        });
    }

    public JsonNode getDirectives() {
        return mDirectives;
    }

    public void hideData() {
        // The title becomes INVISIBLE and keeps its space while the captions become GONE and free
        // theirs; absent texts keep whatever visibility the layout gave them.
        if (!Strings.isNullOrEmpty(imageTitle)) title.setVisibility(View.INVISIBLE);
        if (!Strings.isNullOrEmpty(imageCaptionTop)) captionTop.setVisibility(View.GONE);
        if (!Strings.isNullOrEmpty(imageCaptionGolden)) captionGolden.setVisibility(View.GONE);
        if (!Strings.isNullOrEmpty(imageCaptionBottom)) captionBottom.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not retained, so after a configuration change the fragment is rebuilt and the arguments
        // are read again in onCreateView.
        setRetainInstance(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_carousel_page, container, false);
        imageView = (ImageView) view.findViewById(R.id.image);
        title = (TextView) view.findViewById(R.id.title);
        captionTop = (TextView) view.findViewById(R.id.caption_top);
        captionGolden = (TextView) view.findViewById(R.id.caption_golden);
        captionBottom = (TextView) view.findViewById(R.id.caption_bottom);

        // Assumes the fragment was created with an arguments bundle; a missing key just yields
        // null.
        imageTitle = getArguments().getString("title");
        imageCaptionTop = getArguments().getString("caption_top");
        imageCaptionGolden = getArguments().getString("caption_golden");
        imageCaptionBottom = getArguments().getString("caption_bottom");
        imgPath = getArguments().getString("img");

        if (!Strings.isNullOrEmpty(imageTitle)) title.setText(imageTitle);
        if (!Strings.isNullOrEmpty(imageCaptionTop)) captionTop.setText(imageCaptionTop);
        if (!Strings.isNullOrEmpty(imageCaptionGolden)) captionGolden.setText(imageCaptionGolden);
        if (!Strings.isNullOrEmpty(imageCaptionBottom)) captionBottom.setText(imageCaptionBottom);

        // Layout changes happen only after a successful load; a failed load is ignored and leaves
        // the layout as inflated.
        Imager.displayImage(imgPath, imageView, new Imager.PrireRoLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, ImageView view, Bitmap loadedImage, GifAnimationDrawable gifAnimationDrawable) {
                // Posted to the view's queue so the width and height are read after the pending
                // layout pass, when they reflect the loaded image.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        ((View)imageView.getParent()).getLayoutParams().width = imageView.getWidth();
                        ((View)imageView.getParent()).getLayoutParams().height = imageView.getHeight();

                        // Runs only when a golden caption exists; for an image 500 pixels high the
                        // top margin is (int)(500 * .62) = 310, with the cast dropping any
                        // fraction, and the other three margins are set to 0.
                        if(!Strings.isNullOrEmpty(imageCaptionGolden)) {
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) captionGolden.getLayoutParams();
                            // Place the golden caption at 62% of the image height.
                            lp.setMargins(0, (int)((double) imageView.getHeight() * .62d), 0, 0);
                            // Setting the params back makes the new margin take effect.
                            captionGolden.setLayoutParams(lp);
                        }
                    }
                });
            }

            @Override
            public void onLoadingFailed(String imageUri, ImageView view) {
            }
        });

        // Themed only when directives were set before the view was created.
        if (null != mDirectives) {
            themeViews(mDirectives);
        }
        return view;
    }

    public void setDirectives(JsonNode directives) {
        mDirectives = directives;
    }

    public void showData() {
        if (!Strings.isNullOrEmpty(imageTitle)) title.setVisibility(View.VISIBLE);
        if (!Strings.isNullOrEmpty(imageCaptionTop)) captionTop.setVisibility(View.VISIBLE);
        if (!Strings.isNullOrEmpty(imageCaptionGolden)) captionGolden.setVisibility(View.VISIBLE);
        if (!Strings.isNullOrEmpty(imageCaptionBottom)) captionBottom.setVisibility(View.VISIBLE);
    }

    /**
     * The title uses the root directives while the captions use the header_view, content_view and
     * footer_view sub-objects, each themed under the "title" key.
     */
    protected void themeViews(JsonNode directives) {
        Themer.themeTextView("title", title, directives);
        Themer.themeTextView("title", captionTop, directives.get("header_view"));
        Themer.themeTextView("title", captionGolden, directives.get("content_view"));
        Themer.themeTextView("title", captionBottom, directives.get("footer_view"));

        // Reposition if alignment is defined. Right or left only.
        try {
            // Jackson's get returns null for a missing field, so any missing step in
            // header_view/title/alignment makes the next call throw and the catch just logs; a
            // value other than left or right adds no rule, but the params are still set back.
            String alignment = directives.get("header_view").get("title").get("alignment").asText();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) captionTop.getLayoutParams();
            if (alignment.equals("left"))
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            else if (alignment.equals("right"))
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            captionTop.setLayoutParams(lp);
        } catch (Exception e) {
            PrireRoLog.v(TAG, "No alignment for top caption");
        }

        try {
            // Same path and fallbacks as the top caption, read from content_view.
            String alignment = directives.get("content_view").get("title").get("alignment").asText();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) captionGolden.getLayoutParams();
            if (alignment.equals("left"))
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            else if (alignment.equals("right"))
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            captionGolden.setLayoutParams(lp);
        } catch (Exception e) {
            PrireRoLog.v(TAG, "No alignment for golden caption");
        }

        try {
            // Same path and fallbacks again, read from footer_view.
            String alignment = directives.get("footer_view").get("title").get("alignment").asText();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) captionBottom.getLayoutParams();
            if (alignment.equals("left"))
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            else if (alignment.equals("right"))
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            captionBottom.setLayoutParams(lp);
        } catch (Exception e) {
            PrireRoLog.v(TAG, "No alignment for bottom caption");
        }
    }
}
