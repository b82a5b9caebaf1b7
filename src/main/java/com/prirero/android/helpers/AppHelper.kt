package com.prirero.android.helpers

import android.annotation.TargetApi
import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewTreeObserver
import androidx.annotation.UiThread
import androidx.fragment.app.FragmentManager
import com.prirero.android.PrireRoActivity
import com.prirero.android.PrireRoApplication
import com.prirero.android.utils.PrireRoLog
import java.util.LinkedList

/**
 * Process-wide singleton; its lifecycle callbacks are registered once, on first access, so earlier
 * activity events are not seen by it.
 */
object AppHelper {
    private val app: PrireRoApplication
    private val appVisibleListeners: LinkedList<OnAppVisibleCallBack>
    internal val TAG: String
    private var uiHandler: Handler? = null
    
    // == helping variables to track app visibility ==
    /**
     * Helping var to track if there is at least one activity live.
     */
    private var activityExists = false
    
    /**
     * Helping var to track if we are between onPostResume and onSaveInstanceState.
     * Helps to defer fragment transactions until the activity is able to commit them.
     */
    private var postResumed = false
    
    init {
        appVisibleListeners = LinkedList()
        // The tag comes from CouchTyper, not from this object, so log lines here carry that class
        // name.
        TAG = CouchTyper::class.java.simpleName
        app = PrireRoApplication.getInstance()
        
        // Only the destroy, save-state and stop events are overridden; every other lifecycle event
        // falls through to the empty defaults below.
        app.registerActivityLifecycleCallbacks(object : ActivityVisibleListener() {
            
            // Called when activity is destroyed
            override fun onActivityDestroyed(activity: Activity) {
                if (activity is PrireRoActivity) {
                    // Dropping the queued callbacks here means work deferred by onActivityVisible
                    // is lost, never run, if the PrireRoActivity dies before post-resume.
                    activityExists = false
                    appVisibleListeners.clear()
                }
            }
            
            // Called when activity state is saved, fragment transactions are no longer safe after this
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {
                if (activity is PrireRoActivity) {
                    // After state is saved, a fragment commit would throw, so new callbacks must
                    // queue until notifyPostResume.
                    postResumed = false
                }
            }
            
            // Called when activity is stopped
            override fun onActivityStopped(activity: Activity) {
                if (activity is PrireRoActivity) {
                    postResumed = false
                }
            }
        })
    }
    
    fun getAppId(): String {
        return app.getPackageName()
    }
    
    @TargetApi(Build.VERSION_CODES.M)
    fun hasPermission(permissionToCheck: String): Boolean {
        return app.checkSelfPermission(permissionToCheck) == PackageManager.PERMISSION_GRANTED
    }
    
    fun isVisible(): Boolean {
        return app.isVisible
    }
    
    /**
     * Notify that activity is currently in post resume state.
     * Runs and removes the queued callbacks, since the activity is visible now
     * and fragment transactions are safe.
     */
    @UiThread
    fun notifyPostResume(supportFragmentManager: FragmentManager) {
        // Set before draining, so a callback that itself calls onActivityVisible runs at once
        // instead of being queued into the list being iterated.
        postResumed = true
        
        // The iterator's remove keeps each callback from running twice, and unlike a for-each loop
        // it avoids a ConcurrentModificationException.
        val iter = appVisibleListeners.iterator()
        while (iter.hasNext()) {
            val callback = iter.next()
            callback.onAppVisible(supportFragmentManager)
            iter.remove()
        }
    }
    
    /**
     * Add callback that should run after activity is visible
     * or run it now if everything is ready and we should be visible already
     */
    @UiThread
    fun onActivityVisible(callBack: OnAppVisibleCallBack) {
        // With no live activity the callback is dropped silently, neither run nor queued;
        // activityExists is set only through setActivityExists.
        if (activityExists) {
            if (postResumed) {
                // Callbacks run here get a null FragmentManager; only queued ones receive the real
                // one.
                runOnUiThread(Runnable { callBack.onAppVisible((app.currentActivity as? PrireRoActivity)?.supportFragmentManager) })
            } else {
                appVisibleListeners.add(callBack)
            }
        }
    }
    
    private val uiHandlerPrivate: Handler?
        get() {
            if (uiHandler == null) {
                // Created lazily and bound to the main looper, so posting works from any thread.
                uiHandler = Handler(Looper.getMainLooper())
            }
            return uiHandler
        }
    
    fun runOnUiThread(action: Runnable) {
        // Runs synchronously on the main thread, so ordering differs: the action completes before
        // this call returns instead of after the current message.
        if (isUiThread) {
            // we are already on UI thread, we don't need to schedule an action
            action.run()
            return
        } else {
            uiHandlerPrivate!!.post(action)
        }
    }
    
    interface OnAppVisibleCallBack {
        fun onAppVisible(currentFragmentManager: FragmentManager?)
    }
    
    
    interface OnViewCreatedCallBack {
        fun onViewCreated(listenedView: View?)
    }
    
    fun schedule(view: View?, callBack: OnViewCreatedCallBack) {
        if (view == null) {
            PrireRoLog.e(TAG, "Unable to perform action after view creation since it's null")
            return
        }
        
        val initialHeight = view.getHeight()
        
        view.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Fires on the first layout pass whose height differs from the height at
                // scheduling time; if the height never changes, the callback never runs and the
                // listener stays attached.
                if (view.getHeight() != initialHeight) {
                    // Removed before the callback so later layouts cannot call it again.
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                    callBack.onViewCreated(view)
                }
            }
        })
    }
    
    private val isUiThread: Boolean
        get() {
            val looper = Looper.getMainLooper()
            return looper.getThread() === Thread.currentThread()
        }
    
    fun getAppVersion(): String {
        return "1.49.1+3"
    }
    
    fun getAppVersionName(): String {
        return ":1.49.1+3"
    }
    
    fun setActivityExists(activityExists: Boolean) {
        AppHelper.activityExists = activityExists
    }
    
    interface OnHeightCalculatedCallBack {
        fun onHeightCalculated(viewHeight: Int)
    }
    
    fun waitViewHeight(view: View?, callBack: OnHeightCalculatedCallBack) {
        if (view == null) {
            PrireRoLog.e(TAG, "Unable to perform action after view creation since it's null")
            return
        }
        
        val onPreDrawListener: ViewTreeObserver.OnPreDrawListener = object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                val viewHeight = view.getHeight()
                // One-shot: the listener is removed on the first pre-draw, so the callback
                // receives the height from that pass only.
                view.getViewTreeObserver().removeOnPreDrawListener(this)
                callBack.onHeightCalculated(viewHeight)
                // Returning false cancels the current frame's draw; the next frame draws normally.
                return false
            }
        }
        
        view.getViewTreeObserver().addOnPreDrawListener(onPreDrawListener)
    }
    
    abstract class ActivityVisibleListener : Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity) {
        }
        
        override fun onActivityStarted(activity: Activity) {
        }
        
        override fun onActivityResumed(activity: Activity) {
        }
        
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {
        }
        
        override fun onActivityDestroyed(activity: Activity) {
        }
        
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }
        
        override fun onActivityStopped(activity: Activity) {
        }
    }
}
