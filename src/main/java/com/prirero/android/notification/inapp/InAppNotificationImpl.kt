/*
 * Drives a bottom-sheet notification view. The builder calls fill the tagged title, subtitle and
 * icon views, colour them and attach a tap action; show then expands the sheet after a delay and
 * hide collapses it. Child views are found by tag inside bottomSheetLayout, so that layout must
 * contain views carrying the four tag constants, each of the type it is cast to. A tapped action
 * runs through the JS engine, and only a successful run hides the notification.
 */
package com.prirero.android.notification.inapp

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.prirero.android.appscripts.core.JsEngine
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack
import com.prirero.android.helpers.ThemeHelper
import com.prirero.android.models.AppScriptInfo
import com.prirero.android.notification.inapp.data.InAppNotificationContent
import com.prirero.android.notification.inapp.data.InAppNotificationStyle
import com.prirero.android.notification.inapp.data.InAppNotificationView
import java.io.IOException
import timber.log.Timber

const val SHOW_ANIMATION_DELAY_MILLIS = 500L

const val CONTAINER_LAYOUT_TAG = "inAppNotificationContainerTag"
const val ICON_IMAGE_VIEW_TAG = "inAppNotificationImageTag"
const val TITLE_TEXT_VIEW_TAG = "inAppNotificationTitleTag"
const val SUBTITLE_TEXT_VIEW_TAG = "inAppNotificationSubtitleTag"

class InAppNotificationImpl(inAppNotificationView: InAppNotificationView) : InAppNotificationContract.InAppNotification{

    /**
     * Both this field and the behavior are taken from the view once, at construction; every later
     * lookup and state change goes through them.
     */
    private val bottomSheetLayout : ViewGroup = inAppNotificationView.bottomSheetLayout

    private val bottomSheetBehavior  : BottomSheetBehavior<View> = inAppNotificationView.bottomSheetBehavior

    /**
     * Stays null unless withAction runs; without it no click listener is attached at all.
     */
    private var actionAppScript : AppScriptInfo? = null

    override fun show() {
        // add delay 500 to invoke animation
        bottomSheetLayout.postDelayed({
            // An already expanded sheet is left as it is, so calling show again changes nothing.
            if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED;
            }
        }, SHOW_ANIMATION_DELAY_MILLIS)
    }

    override fun hide() {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED;
    }

    override fun withContent(content: InAppNotificationContent): InAppNotificationContract.InAppNotification {

        updateTitle(content.title)
        updateSubtitle(content.subtitle)
        return this
    }

    override fun withStyle(style: InAppNotificationStyle): InAppNotificationContract.InAppNotification {

        updateIcon(style.iconImage)
        updateIconColor(style.iconColor)
        updateTextColor(style.textColor)
        updateBackgroundColor(style.backgroundColor)

        return this
    }

    override fun withAction(action: AppScriptInfo): InAppNotificationContract.InAppNotification {

        // Stored before the listener is attached, because executeAction reads this field at tap
        // time.
        this.actionAppScript = action
        (getBottomSheetView(CONTAINER_LAYOUT_TAG) as RelativeLayout).setOnClickListener {
            executeAction()
        }

        return this
    }

    override fun dismissAfter(timeInMillis: Long): InAppNotificationContract.InAppNotification {
        // Zero, which is what a missing duration produces, posts nothing, and the sheet stays up
        // until hide runs another way, such as a successful action. The timer starts here, before
        // show's 500 ms delay, so a 5000 ms duration leaves the sheet expanded for about 4500 ms.
        if (timeInMillis != 0L) {
            bottomSheetLayout.postDelayed({
                hide()
            }, timeInMillis)
        }

        return this
    }

    @VisibleForTesting
    fun executeAction(){
        if (actionAppScript != null) {
            try {
                // Errors reported through the callback are logged and leave the sheet expanded;
                // only a success result collapses it.
                JsEngine.getInstance().asExecutor.runScript(actionAppScript, object : OnScriptExecutedCallBack {
                    override fun onErrorResult(error: Throwable?) {
                        logError(error)
                    }

                    override fun onSuccessResult(resultObj: Any?) {
                        hide()
                    }
                })
            } catch (t: Throwable) {
                // Any failure starting the script is only logged and leaves the notification
                // visible.
                logError(IOException("Unable to delete note: js is failed.", t))
            }
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun getBottomSheetView(viewTag: String) : View {
        // Searches bottomSheetLayout and its descendants for a view whose tag equals viewTag;
        // callers cast the result to the widget type they expect.
        return bottomSheetLayout.findViewWithTag(viewTag)
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun updateBackgroundColor(backgroundColor: String) {
        (getBottomSheetView(CONTAINER_LAYOUT_TAG) as RelativeLayout).backgroundTintList =
            getColorStateList(backgroundColor)
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun updateIconColor(iconColor: String) {
        // An empty colour string leaves the icon untinted instead of being parsed.
        if(iconColor.isEmpty()){
            return
        }

        (getBottomSheetView(ICON_IMAGE_VIEW_TAG)as ImageView)
            .setColorFilter(parseColor(iconColor), PorterDuff.Mode.SRC_IN)
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun updateIcon(iconBitmap: Bitmap?) {
        (getBottomSheetView(ICON_IMAGE_VIEW_TAG)as ImageView).setImageBitmap(iconBitmap)
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun updateSubtitle(subtitle: String) {
        (getBottomSheetView(SUBTITLE_TEXT_VIEW_TAG)as TextView).text = subtitle
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun updateTextColor(textColor: String) {
        (getBottomSheetView(TITLE_TEXT_VIEW_TAG) as TextView).setTextColor(parseColor(textColor))
        (getBottomSheetView(SUBTITLE_TEXT_VIEW_TAG)as TextView).setTextColor(parseColor(textColor))
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun updateTitle(title: String) {
        (getBottomSheetView(TITLE_TEXT_VIEW_TAG) as TextView).text = title
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun getColorStateList (color:String) : ColorStateList {
        val colorInt = parseColor(color)
        return ColorStateList.valueOf(colorInt)
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun parseColor(colorString:String) : Int {
        // Every colour string in this class goes through here, passing android.R.color.white as
        // the second argument.
        return ThemeHelper.getInstance().parseColor(colorString,android.R.color.white)
    }

    @VisibleForTesting
    fun logError(error: Throwable?) {
        Timber.e(error)
    }

}
