/*
 * Builds a horizontal row of overlapping circular avatars, each made from a bitmap or from
 * initials drawn on a randomly colored round badge. Each add call first bumps a shared counter,
 * and that counter decides both the view's left margin and whether a view is added at all. Up to
 * four avatars get their own view. From the fifth call on, no view is added; instead, the image of
 * the most recently created view, tracked in lastRoundedImageViewId, is replaced with a "+N"
 * badge.
 */
package com.prirero.android.modules.meeting

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Shader
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.amulyakhare.textdrawable.TextDrawable
import com.amulyakhare.textdrawable.util.ColorGenerator
import com.makeramen.roundedimageview.RoundedImageView
import com.prirero.android.utils.ScreenUtils

class ParticipantsRowView(val ctx: Context) : LinearLayout(ctx) {

    companion object {
        const val MAX_NUM_OF_IMAGES = 4
        const val IMAGE_LEFT_MARGIN_DP = -12
        const val IMAGE_WIDTH_DP = 32
        const val IMAGE_HEIGHT_DP = 32
        const val AVATAR_TEXT_SIZE = 39
        const val IMAGE_CORNER_RADIUS_DIP = 30f
        const val IMAGE_BORDER_WIDTH_DIP = 2f
    }

    /**
     * Counts every add call, including those that add no view, and is incremented before any view
     * is built.
     */
    private var numOfAvatarsAdded = 0
    /**
     * Holds the id of the last view created by either generator, so the overflow badge knows which
     * avatar to overwrite.
     */
    private var lastRoundedImageViewId = -1

    init {
        id = View.generateViewId()
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        orientation = LinearLayout.HORIZONTAL
    }

    private fun generateImageView() : ImageView {
        return ImageView(ctx).apply {
            id = View.generateViewId()
            scaleType = ImageView.ScaleType.FIT_CENTER
            layoutParams = getImageLayoutParams()

            lastRoundedImageViewId = id
        }
    }

    private fun generateRoundedImageView() : RoundedImageView {
        return RoundedImageView(ctx).apply {
            id = View.generateViewId()
            scaleType = ImageView.ScaleType.CENTER_CROP
            layoutParams = getImageLayoutParams()

            cornerRadius = IMAGE_CORNER_RADIUS_DIP
            borderWidth = IMAGE_BORDER_WIDTH_DIP
            borderColor = Color.WHITE
            mutateBackground(true)

            tileModeX = Shader.TileMode.CLAMP
            tileModeY = Shader.TileMode.CLAMP
            setOval(true)

            lastRoundedImageViewId = id
        }
    }

    /**
     * Every avatar is a fixed 32x32 dp; every avatar after the first is pulled 12 dp to the left
     * so it overlaps its neighbour.
     */
    private fun getImageLayoutParams() : LinearLayout.LayoutParams {
        return ScreenUtils.pxFromDp(ctx, IMAGE_WIDTH_DP).let { width ->
            LinearLayout.LayoutParams(width, ScreenUtils.pxFromDp(ctx, IMAGE_HEIGHT_DP)).apply {

                // Because the counter is incremented before this runs, a value of 1 means the view
                // being built is the first.
                if (!isFirstImage())
                    leftMargin = ScreenUtils.pxFromDp(ctx, IMAGE_LEFT_MARGIN_DP)
            }
        }
    }

    private fun getRandomColor() : Int {
        // Gives a new color on each call, so badge colors are not stable between additions.
        return ColorGenerator.MATERIAL.randomColor
    }

    private fun hasTooMany() : Boolean {
        // False for the first four calls and true from the fifth call onward.
        return numOfAvatarsAdded > MAX_NUM_OF_IMAGES
    }

    // Shows a "+N" counter on the last avatar for the avatars that don't fit in the row
    private fun incrementImageCounter() {
        // Subtracting 3 rather than 4 makes the badge also count the fourth avatar it covers; on
        // the fifth add it reads +2, and on the sixth it reads +3.
        val drawable = TextDrawable.builder()
                .beginConfig()
                .width(ScreenUtils.pxFromDp(ctx, IMAGE_WIDTH_DP))
                .height(ScreenUtils.pxFromDp(ctx, IMAGE_HEIGHT_DP))
                .fontSize(AVATAR_TEXT_SIZE)
                .endConfig()
                .buildRound("+${numOfAvatarsAdded - 3}", getRandomColor())

        // The safe-call means nothing happens if no child has that id.
        findViewById<ImageView?>(lastRoundedImageViewId)?.setImageDrawable(drawable)
    }

    private fun isFirstImage() : Boolean {
        return numOfAvatarsAdded == 1
    }

    fun addImageAvatar(bitmap: Bitmap) {
        // This must come before view creation, since the margin and overflow checks read the
        // updated count.
        numOfAvatarsAdded += 1

        if (hasTooMany()) {
            incrementImageCounter()
        } else {
            generateRoundedImageView().apply {
                setImageBitmap(bitmap)
                addView(this)
            }
        }
    }

    fun addInitialsAvatar(initials: String) {
        numOfAvatarsAdded += 1

        if (hasTooMany()) {
            incrementImageCounter()
        } else {
            // This is a plain ImageView rather than a RoundedImageView, because the badge drawable
            // is already round.
            generateImageView().apply {
                val drawable = TextDrawable.builder()
                        .beginConfig()
                        .width(ScreenUtils.pxFromDp(ctx, IMAGE_WIDTH_DP))
                        .height(ScreenUtils.pxFromDp(ctx, IMAGE_HEIGHT_DP))
                        .fontSize(AVATAR_TEXT_SIZE)
                        .endConfig()
                        .buildRound(initials, getRandomColor())

                setImageDrawable(drawable)
                addView(this)
            }

        }
    }
}
