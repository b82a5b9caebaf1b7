/*
 * Reads a title, subtitle, colours, an icon URL, a duration and an optional action from a script's
 * NativeObject, then shows them as an in-app notification on the current activity. dispatch builds
 * the content, style, action and duration in that order on the calling thread, which includes a
 * synchronous icon download. createAndShowInAppNotification then moves to the UI thread to add the
 * view and chain InAppNotificationImpl's builder calls, ending in show. A null parameter object is
 * only logged. The object holds no state beyond its key constants.
 */
package com.prirero.android.notification.inapp

import android.graphics.Bitmap
import androidx.annotation.VisibleForTesting
import com.nostra13.universalimageloader.core.ImageLoader
import com.prirero.android.PrireRoActivity
import com.prirero.android.PrireRoApplication
import com.prirero.android.helpers.CouchTyper
import com.prirero.android.models.AppScriptInfo
import com.prirero.android.notification.inapp.data.InAppNotificationContent
import com.prirero.android.notification.inapp.data.InAppNotificationStyle
import com.prirero.android.notification.inapp.data.InAppNotificationView
import com.prirero.android.utils.ObjectMapperFactory
import org.mozilla.javascript.NativeObject
import timber.log.Timber

/**
 * Turns a script-supplied parameter object into an in-app notification on the current
 * PrireRoActivity.
 */
object InAppNotificationDispatcherImpl : InAppNotificationContract.InAppNotificationDispatcher {

    /**
     * Read as whole seconds; a missing key yields 0, which turns off automatic dismissal.
     */
    const val DURATION_KEY = "duration"

    const val TITLE_KEY = "title"
    const val SUBTITLE_KEY = "subtitle"

    const val ICON_URL_KEY = "icon_url"
    const val ICON_COLOR_KEY = "icon_color"
    const val BACKGROUND_COLOR_KEY = "background_color"
    /**
     * The single colour applied to both the title and the subtitle text.
     */
    const val TEXT_COLOR_KEY = "content_color"

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun addInAppNotificationView(prireRoActivity: PrireRoActivity) : InAppNotificationView{
        return prireRoActivity.addInAppNotificationViewToMainLayout()
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun createAndShowInAppNotification(content: InAppNotificationContent,
                                               style: InAppNotificationStyle,
                                               action: AppScriptInfo?,
                                               durationInSec: Int) {

        // Nothing is shown when the current activity is not a PrireRoActivity.
        getPrireRoActivity()?.run {
            // Adding the view and every builder call touch views, so they run here on the UI
            // thread; the values passed in were already built on the caller's thread.
            runOnUiThread {
                val inAppNotificationView = addInAppNotificationView(this@run)
                InAppNotificationImpl(inAppNotificationView)
                    .withContent(content)
                    .withStyle(style)
                    .apply { if (action != null) withAction(action) }
                    .dismissAfter(durationInSec * 1000L)
                    .show()
            }
        }

    }

    @VisibleForTesting
    fun getPrireRoActivity():  PrireRoActivity? {
        val currentActivity = PrireRoApplication.getInstance().currentActivity
        return currentActivity as? PrireRoActivity
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun getIntValueForKey(key:String, params: NativeObject) : Int{
        // Unlike getStringValueForKey, an absent key is checked first and gives 0 without calling
        // CouchTyper.
        return if (params.containsKey(key)) CouchTyper.toInt(params[key]) else 0
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun getStringValueForKey(key:String, params: NativeObject) : String{
        return CouchTyper.toString(params[key])
    }

    @VisibleForTesting
    fun initDuration(params: NativeObject): Int {
        return getIntValueForKey(DURATION_KEY,params)
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun initNotificationContent(params: NativeObject) : InAppNotificationContent {
        val title = getStringValueForKey(TITLE_KEY, params)
        val subtitle = getStringValueForKey(SUBTITLE_KEY, params)

        return InAppNotificationContent(title, subtitle)
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun initNotificationStyle(params: NativeObject) : InAppNotificationStyle {
        val iconUrlString = getStringValueForKey(ICON_URL_KEY,params)
        val iconColor = getStringValueForKey(ICON_COLOR_KEY, params)
        val backgroundColor = getStringValueForKey(BACKGROUND_COLOR_KEY, params)
        val textColor = getStringValueForKey(TEXT_COLOR_KEY, params)

        // loadImageSync blocks the current thread until the image is fetched or fails, so dispatch
        // does not return before the download ends.
        val iconImage = loadNotificationIcon(iconUrlString)

        // The argument order is icon, icon colour, text colour, background colour, which differs
        // from the order the strings are read above.
        return  InAppNotificationStyle(iconImage,iconColor,textColor,backgroundColor)
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun initNotificationAction(params: NativeObject) : AppScriptInfo?{
        // The "action" entry is mapped by Jackson into AppScriptInfo; a missing entry gives null,
        // and the notification is shown without a tap action.
        return ObjectMapperFactory.getObjectMapper().convertValue(
            params.get("action"),
                AppScriptInfo::class.java
        )
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun loadNotificationIcon(iconUrl:String):Bitmap?{
        return ImageLoader.getInstance().loadImageSync(iconUrl)
    }

    @VisibleForTesting
    fun logWarning(message:String) {
        Timber.w(message)
    }

    override fun dispatch(params: NativeObject?) {
       // A null object stops here with a warning, and nothing is added to the screen.
       if (params == null) {
           return logWarning("Non intrusive notification parameters are NULL!")
       }

       val title = initNotificationContent(params)
       val style = initNotificationStyle(params)
       val action : AppScriptInfo? = initNotificationAction(params)
       val duration : Int = initDuration(params)
       createAndShowInAppNotification(title, style, action, duration)
    }
}
