/*
 * Hooks a floating action button up to a nav document's toolbar tap events and tints it with the
 * nav's themed bar color. setupFab gets the tap event targets for each toolbar item. When the
 * button is clicked, it parses each target as a PrireRoUri and runs the resulting function against
 * the fragment. themeFab reads navigation_bar background_color for the nav id from the event theme
 * and passes that text, together with defaultColor, to parseColor.
 */
package com.prirero.android.helpers

import android.content.res.ColorStateList
import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.prirero.android.api.PrireRoUri
import com.prirero.android.models.NavEvent
import com.prirero.android.models.navdoc.NavDoc
import com.prirero.android.utils.RenderValues
import kotlin.jvm.JvmStatic
import timber.log.Timber

object FabHelper {
    @JvmStatic
    fun setupFab(navDoc: NavDoc, renderValues: RenderValues, fab: FloatingActionButton, fragment: Fragment) {
        // With no toolbar, the button gets no click listener.
        if (navDoc.toolbar == null) {
            return
        }
        
        for (item in navDoc.toolbar) {
            val eventTargets = ToolbarHelper.getEventTargets(item.events, NavEvent.NavEventType.Tap, renderValues)
            
            fab.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    for (eventTarget in eventTargets) {
                        // Each target has its own try, so a target whose parsing or execution
                        // throws is logged and the remaining targets still run.
                        try {
                            val uri = PrireRoUri.parse(eventTarget)
                            val function = uri.getFunction()
                            // A target whose URI yields no function is skipped silently.
                            if (function != null) {
                                function.execute(fragment)
                            }
                        } catch (e: Exception) {
                            Timber.w("FAB: Unable to execute event string: $eventTarget", e)
                        }
                    }
                }
            })
        }
    }
    
    @JvmStatic
    fun themeFab(fab: FloatingActionButton?, navId: String, defaultColor: Int) {
        // A missing button makes theming a no-op.
        if (fab == null) {
            return
        }
        
        val theme = ThemeHelper.getInstance()
        
        val navColor = theme.parseColor(
            theme.getEventTheme()
                .getNav(navId)
                .path("navigation_bar")
                .path("background_color")
                .asText(), defaultColor
        )
        
        val fabColor = ColorStateList.valueOf(navColor)
        
        fab.setBackgroundTintList(fabColor)
    }
}
