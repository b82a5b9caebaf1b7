/*
 * Builds and themes the view of a text block: a subtitle, a body, a title image and optional left
 * and right images, next to a title view that comes from the base view holder. setupBlockView
 * fills these from the block content and hides the parts that are empty. themeBlockView applies
 * the block directives and vertical alignment, then schedules a pass after layout that cuts line
 * counts so the texts fit the block's height. adjustViewHeight stretches elevated blocks taller
 * than one unit. Each method calls its parent version first and returns this, so calls can chain.
 */
package com.prirero.android.models.block;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Strings;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.enums.VerticalGravity;

public class TextBlockCreator extends OldBlockCreator<TextContent, TextBlockCreator.TextBlockViewHolder> {

    @Override
    public BlockCreator adjustViewHeight() {
        super.adjustViewHeight();
        // Only elevated blocks taller than single height are stretched; other blocks keep the
        // height the base class set.
        if (elevated && getViewHeight() != BlockInfo.UiInfo.Height.SINGLE) {
            //adjust height, including margins between blocks
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) viewHolder.blockContentView.getChildAt(0).getLayoutParams();
            // The cast to int drops any fractional pixel of the card margin.
            int marginBetweenBlocks = (int) viewHolder.blockContentView.getContext().getResources().getDimension(R.dimen.cardview_margin);
            int heightMultiplier = getViewHeight().getHeightMultiplier();

            marginLayoutParams.height *= heightMultiplier;
            // Each gap between stacked units adds twice half the margin, with integer halving.
            // Example: height 100, multiplier 3, margin 9 gives 300 from the line above, then 2
            // gaps of 2*4=8, so 316.
            marginLayoutParams.height += (2 * (marginBetweenBlocks / 2)) * (heightMultiplier - 1); //adjust margin for all blocks in views (height - 1)
        }
        return this;
    }

    @Override
    public TextBlockCreator setupBlockView() {
        super.setupBlockView();

        // Null or empty text hides the view with GONE, so it takes no space. A bound view is shown
        // again, which matters if the view had been hidden before.
        if (Strings.isNullOrEmpty(getBlockContent().getSubtitleText())) {
            viewHolder.subtitleView.setVisibility(View.GONE);
        } else {
            viewHolder.subtitleView.setVisibility(View.VISIBLE);
            viewHolder.subtitleView.setText(optionalRender(getBlockContent().getSubtitleText()));
        }
        if (Strings.isNullOrEmpty(getBlockContent().getBodyText())) {
            viewHolder.bodyView.setVisibility(View.GONE);
        } else {
            viewHolder.bodyView.setVisibility(View.VISIBLE);
            viewHolder.bodyView.setText(optionalRender(getBlockContent().getBodyText()));
        }
        // The clickable accessibility delegate goes on the texts layout only when the block has
        // actions.
        if (getActions() != null) {
            ViewCompat.setAccessibilityDelegate(viewHolder.textsLayout, accessibilityClickDelegate);
        }

        ImageLoader imageLoader = getImageLoader();

        // The loader's current URI for each view is compared with the new one, so an image already
        // loading or shown for that URI is not fetched again.
        String titleImageViewPreviousUri = imageLoader.getLoadingUriForView(viewHolder.titleImageView);
        String titleImageUri = optionalRender(getBlockContent().getTitleImageUri());
        // The title image's visibility is never changed here. With an empty URI nothing is loaded
        // and the view keeps whatever it showed.
        if (!Strings.isNullOrEmpty(titleImageUri) && !titleImageUri.equals(titleImageViewPreviousUri)) {
            imageLoader.displayImage(titleImageUri, viewHolder.titleImageView, noCacheOptions);
        }

        String leftImageViewPreviousUri = imageLoader.getLoadingUriForView(viewHolder.leftImageView);
        String leftImageUri = optionalRender(getBlockContent().getLeftImageUri());
        // Left and right images work the same way: hidden when their URI is empty, shown
        // otherwise, and reloaded only if the URI differs.
        if (!Strings.isNullOrEmpty(leftImageUri)) {
            viewHolder.leftImageView.setVisibility(View.VISIBLE);
            if (!leftImageUri.equals(leftImageViewPreviousUri)) {
                imageLoader.displayImage(leftImageUri, viewHolder.leftImageView, noCacheOptions);
            }
        } else {
            viewHolder.leftImageView.setVisibility(View.GONE);
        }

        String rightImageViewUri = imageLoader.getLoadingUriForView(viewHolder.rightImageView);
        String rightImageUri = optionalRender(getBlockContent().getRightImageUri());
        if (!Strings.isNullOrEmpty(rightImageUri)) {
            viewHolder.rightImageView.setVisibility(View.VISIBLE);
            if (!rightImageUri.equals(rightImageViewUri)) {
                imageLoader.displayImage(rightImageUri, viewHolder.rightImageView, noCacheOptions);
            }
        } else {
            viewHolder.rightImageView.setVisibility(View.GONE);
        }

        return this;
    }

    @Override
    public TextBlockCreator themeBlockView() {
        super.themeBlockView();
        JsonNode blockDirectives = getBlockDirectives();
        // Each child view is themed from the directives under its own key.
        Themer.themeTextView("subtitle", viewHolder.subtitleView, blockDirectives);
        Themer.themeTextView("body", viewHolder.bodyView, blockDirectives);
        Themer.themeImageView("title_image", viewHolder.titleImageView, blockDirectives);
        Themer.themeImageView("left_image_view", viewHolder.leftImageView, blockDirectives);
        Themer.themeImageView("right_image_view", viewHolder.rightImageView, blockDirectives);
        Themer.themeBackgroundView("side_tag_view", viewHolder.colouredSideTagView, blockDirectives);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.textsLayout.getLayoutParams();

        TextContent blockContent = getBlockContent();
        // The default is "center" only when there is a title and both the subtitle and the body
        // are empty. Every other case, including a missing title, aligns to the top.
        String defaultAlign = Strings.isNullOrEmpty(blockContent.getTitleText()) || !Strings.isNullOrEmpty(blockContent.getSubtitleText()) || !Strings.isNullOrEmpty(blockContent.getBodyText()) ? "top" : "center";

        // An "alignment_vertical" directive overrides the default; asText on a missing path
        // returns the default.
        VerticalGravity gravity = VerticalGravity.fromDbStrig(getBlockDirectives().path("alignment_vertical").asText(defaultAlign));
        // The top and center-vertical rules are cleared so a rule from an earlier theming does not
        // combine with the new one.
        params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.removeRule(RelativeLayout.CENTER_VERTICAL);
        params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(gravity.getAlignmentRule());

        viewHolder.textsLayout.setLayoutParams(params);


        // Runs last, after theming has set the text sizes it reads.
        setTextViewsLines();
        return this;
    }

    private void setTextViewsLines() {
        // Posted so it runs after layout, when line counts and the content height are measured.
        viewHolder.blockContentView.post(() -> {

            float titleTextSize = viewHolder.titleView.getTextSize();
            float subtitleTextSize = viewHolder.subtitleView.getTextSize();
            float bodyTextSize = viewHolder.bodyView.getTextSize();

            int titleLineCount = viewHolder.titleView.getLineCount();
            int subtitleLineCount = viewHolder.subtitleView.getLineCount();
            int bodyLineCount = viewHolder.bodyView.getLineCount();

            // Estimates the height the texts need as line count times text size for each view.
            float textSizeAll = (titleLineCount * titleTextSize) + (subtitleLineCount * subtitleTextSize) + (bodyLineCount * bodyTextSize);

            //space reserved for padding, larger for taller blocks
            float freeSpace = isSingleHeightBlock() ? 1 : 1.4f;
            float availableSpace = viewHolder.blockContentView.getHeight() - freeSpace * 8f * viewHolder.titleView.getPaddingStart();

            int titleOptimalLines = titleLineCount;
            int subtitleOptimalLines = subtitleLineCount;
            int bodyOptimalLines = bodyLineCount;

            // Lines are cut from the body first, then the subtitle, then the title, never below
            // one line. Example: title 2×40 plus body 4×30 is 200 against 120; the body drops to 1
            // line (170, 140, 110) and the loop stops. If every text is at one line and still too
            // tall, the loop gives up.
            while (textSizeAll > availableSpace) {
                if (bodyOptimalLines > 1) {
                    bodyOptimalLines--;
                    textSizeAll -= bodyTextSize;
                } else if (subtitleOptimalLines > 1) {
                    subtitleOptimalLines--;
                    textSizeAll -= subtitleTextSize;
                } else if (titleOptimalLines > 1) {
                    titleOptimalLines--;
                    textSizeAll -= titleTextSize;
                } else {
                    break;
                }
            }

            // Only views whose count changed get a fixed line count and an end ellipsis; views
            // already fitting are left as laid out.
            if (titleLineCount != titleOptimalLines) {
                viewHolder.titleView.setLines(titleOptimalLines);
                viewHolder.titleView.setEllipsize(TextUtils.TruncateAt.END);
            }
            if (subtitleLineCount != subtitleOptimalLines) {
                viewHolder.subtitleView.setLines(subtitleOptimalLines);
                viewHolder.subtitleView.setEllipsize(TextUtils.TruncateAt.END);
            }
            if (bodyLineCount != bodyOptimalLines) {
                viewHolder.bodyView.setLines(bodyOptimalLines);
                viewHolder.bodyView.setEllipsize(TextUtils.TruncateAt.END);
            }
        });
    }

    /**
     * Holds the text block's child views, looked up once by id in the parent. Each id must resolve
     * to the cast type or construction throws.
     */
    public static class TextBlockViewHolder extends BlockViewHolder {

        final TextView subtitleView;
        final TextView bodyView;
        final ImageView titleImageView;
        final RoundedImageView leftImageView;
        final RoundedImageView rightImageView;
        final View colouredSideTagView;
        final LinearLayout textsLayout;

        public TextBlockViewHolder(ViewGroup parent) {
            super(parent);
            subtitleView = (TextView) parent.findViewById(R.id.block_subtitle);
            bodyView = (TextView) parent.findViewById(R.id.block_body);
            titleImageView = (ImageView) parent.findViewById(R.id.block_title_image);
            leftImageView = (RoundedImageView) parent.findViewById(R.id.block_left_image);
            rightImageView = (RoundedImageView) parent.findViewById(R.id.block_right_image);
            colouredSideTagView = parent.findViewById(R.id.coloured_side_tag);
            textsLayout = (LinearLayout) parent.findViewById(R.id.llTexts);
        }

    }
}
