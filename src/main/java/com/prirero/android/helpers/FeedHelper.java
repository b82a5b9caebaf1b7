/*
 * Prepares the views of a feed post. It fades views in, turns a TextView's plain message into
 * styled, clickable links, and loads a post image through Universal Image Loader while a progress
 * bar is shown. applyFeedLinks first linkifies web, email and phone text and swaps each resulting
 * URLSpan for a bold, non-underlined one. It then lets each LinkedText style its own range with a
 * cloned script info before handing the text to a movement method that reacts only to touches on
 * clickable spans. placeImage resets the ImageView and hides the wrapper when there is no URL;
 * once the bitmap arrives, a tap opens a fullscreen image or video dialog through the hosting
 * activity's fragment manager.
 */
package com.prirero.android.helpers;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.BaseMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prirero.android.R;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.fragments.dialogs.feed.FeedExpandedVideoDialogFragment;
import com.prirero.android.fragments.dialogs.feed.FullscreenImageDialogFragment;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.LinkedText;
import com.prirero.android.reporting.ReportingUtils;

import java.util.List;

public class FeedHelper {

    /**
     * Key under which each LinkedText's metadata is put into its cloned script params.
     */
    public static final String LINK_PARAM_METADATA = "metadata";

    public static void animateInlineOnLoad(View iamgeView) {
        // Alpha goes from 0.1 to 1 over 400 ms, so the view starts faint rather than fully
        // invisible.
        ObjectAnimator anim = ObjectAnimator.ofFloat(iamgeView,
                "alpha", 0.1f, 1f);
        anim.setDuration(400);
        anim.start();
    }

    public static void applyFeedLinks(TextView messageView, List<LinkedText> feedLinks, AppScriptInfo linkScriptInfo)
            throws IndexOutOfBoundsException {

        // Only the plain string is kept, so any spans already on the text are dropped and rebuilt
        // below.
        String message = messageView.getText().toString();

        Spannable spannable = new SpannableStringBuilder(message);

        messageView.setLinkTextColor(Themer.getColorPrimary());

        // just makes the TextView a little more user friendly by using the
        // platform default linkification library for Phones, Web addresses and Mail addresses
        Linkify.addLinks(spannable, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);

        // getSpans returns an array up front, so removing and adding spans inside the loop is
        // fine. Each URLSpan is replaced on the same range by one that keeps its URL but draws no
        // underline, and a bold StyleSpan is layered over that range.
        for (URLSpan urlSpan : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            int start = spannable.getSpanStart(urlSpan);
            int end = spannable.getSpanEnd(urlSpan);
            spannable.removeSpan(urlSpan);
            spannable.setSpan(new URLSpanNoUnderline(urlSpan.getURL()), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        
        // Custom links are applied only when both the list and the script info are non-null;
        // otherwise only the linkified spans remain.
        if (feedLinks != null && null != linkScriptInfo) {
            for (LinkedText linkedText : feedLinks) {
                // A clone is taken for every link before its params receive that link's metadata
                // under LINK_PARAM_METADATA.
                AppScriptInfo linkInfo = AppScriptInfo.clone(linkScriptInfo);
                linkInfo.getParams().put(LINK_PARAM_METADATA, linkedText.getMetadata());
                linkedText.applyStyle(spannable, linkedText.getStartIndex(), linkInfo);
            }
        }
        // this makes it possible to have the links clickable and other text not clickable
        messageView.setMovementMethod(ClickableMovementMethod.getInstance());
        // setMovementMethod switches the view to clickable and long-clickable, so these calls must
        // come after it to turn that off and leave only the spans reacting to taps.
        messageView.setClickable(false);
        messageView.setLongClickable(false);
        // The SPANNABLE buffer type hands the movement method a Spannable, which it needs to set
        // and clear the link highlight.
        messageView.setText(spannable, TextView.BufferType.SPANNABLE);

        ThemeHelper themeHelper = ThemeHelper.getInstance();
        // The event theme's regular font is applied after the text has been set.
        themeHelper.setFont(themeHelper.getEventTheme().getFontFilePath(Themer.ThemeFontSelector.Regular),
                Themer.ThemeFontSelector.Regular.getWeight(),messageView);
    }
    
    public static void placeImage(String url, final View wrappingLayout, final ImageView imageView, final ProgressBar progressBar,
                                  final ImageLoader imageLoader, final DisplayImageOptions displayImageOptions,
                                  final boolean isVideoPost, final Uri videoUri) {

        // Clears any image, tap handler or description from an earlier call before the new image
        // is requested.
        imageView.setImageDrawable(null);
        imageView.setOnClickListener(null);
        imageView.setContentDescription(imageView.getResources().getString(R.string.image_post_description));

        // A null or empty URL hides the whole wrapper, and no load is started.
        if (TextUtils.isEmpty(url)) {
            wrappingLayout.setVisibility(View.GONE);
        } else {
            wrappingLayout.setVisibility(View.VISIBLE);

            // If the loader is already loading this same URL into this view, no second request is
            // made; the earlier request's listener still handles the result.
            if (!url.equals(imageLoader.getLoadingUriForView(imageView))) {
                imageLoader.displayImage(url, imageView, displayImageOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        // Cancellation, like failure, hides the whole wrapper.
                        wrappingLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(final String imageUri, View view, final Bitmap loadedImage) {
                        progressBar.setVisibility(View.GONE);

                        // The tap handler is only attached once loading completes, so taps made
                        // before that do nothing. The lambda captures loadedImage for the image
                        // dialog.
                        imageView.setOnClickListener((imageView) -> {
                            Activity activity = ContextHelper.searchForActivity(imageView.getContext());
                            // Only a PrireRoActivity provides the fragment manager used for the
                            // dialogs; with any other context the tap does nothing.
                            if (activity != null && activity instanceof PrireRoActivity) {
                                if (isVideoPost) {
                                    showFullScreenVideo(((PrireRoActivity) activity).getSupportFragmentManager(), videoUri);
                                } else {
                                    showFullScreenImage(((PrireRoActivity) activity).getSupportFragmentManager(), loadedImage);
                                }
                            }
                        });
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        wrappingLayout.setVisibility(View.GONE);
                        // Failures are reported as handled exceptions with the fail type and
                        // description.
                        ReportingUtils.logHandledException(failReason.getCause(), "Feed image loading failed: " + failReason.getType() + ", " + failReason.toString());
                    }
                });
            }
        }

    }

    /**
     * Shows the bitmap in a dialog under the tag "ExpandedImageDialog".
     */
    public static void showFullScreenImage(@NonNull FragmentManager fragmentManager, @NonNull Bitmap mapped) {
        FullscreenImageDialogFragment dialogFragment = FullscreenImageDialogFragment.newInstance(mapped);
        dialogFragment.show(fragmentManager, "ExpandedImageDialog");
    }

    public static void showFullScreenVideo(@NonNull FragmentManager fragmentManager, @NonNull Uri videoUri) {
        // The video Uri is passed to the dialog as its string form.
        FeedExpandedVideoDialogFragment feedExpandedVideoDialogFragment = FeedExpandedVideoDialogFragment.newInstance(videoUri.toString());
        feedExpandedVideoDialogFragment.show(fragmentManager, "FeedExpandedVideoDialog");
    }

    /**
     * The superclass first applies the link color and underline to the paint, and the underline is
     * then switched off. Click handling is still inherited from URLSpan.
     */
    @SuppressLint("ParcelCreator")
    private static class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    /**
     * The single instance is created on first request and then shared by every TextView given it.
     * Only touches on ClickableSpans are consumed, so plain text does not react.
     */
    private static class ClickableMovementMethod extends BaseMovementMethod {

        private static ClickableMovementMethod sInstance;

        public static ClickableMovementMethod getInstance() {
            if (sInstance == null)
                sInstance = new ClickableMovementMethod();
            return sInstance;
        }

        @Override
        public void initialize(final TextView widget, final Spannable text) {
            // Clears any selection when the method is attached to a view's text.
            Selection.removeSelection(text);
        }

        @Override
        public boolean canSelectArbitrarily() {
            // Disallows free text selection, so only whole links get highlighted.
            return false;
        }

        @Override
        public boolean onTouchEvent(final TextView widget, final Spannable buffer, final MotionEvent event) {
            int action = event.getActionMasked();

            // Only down and up are handled; move, cancel and other actions fall through to return
            // false.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Turns view coordinates into layout coordinates. For example, a touch at x 50
                // with left padding 16 and no scroll maps to layout x 34.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // Finds the spans covering the touched character; if several overlap, the first
                // one returned is used.
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                if (link.length > 0) {
                    // Down highlights the span by selecting its range, and up fires its click.
                    // Either way the event is consumed.
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(widget);
                    } else {
                        Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                    }
                    return true;
                } else {
                    // A touch outside any link clears the highlight, and the event is not
                    // consumed.
                    Selection.removeSelection(buffer);
                }
            }
            return false;
        }
    }

}
