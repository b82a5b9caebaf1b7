// Stand-in for the view properties the Kotlin Android Extensions compiler plugin would generate
// for R.layout.digit_layout (the plugin is not available to this build). Each property looks its
// view up by the id of the same name in the container's view.
package kotlinx.android.synthetic.main.digit_layout

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.prirero.android.R
import kotlinx.android.extensions.LayoutContainer

/**
 * containerView!! throws NullPointerException while the container has no view. Each read of a
 * property repeats the lookup, since nothing is cached.
 */
private fun <T : View> LayoutContainer.findView(id: Int): T =
        containerView!!.findViewById<T>(id)

val LayoutContainer.digit0: TextView get() = findView(R.id.digit0)
val LayoutContainer.digit1: TextView get() = findView(R.id.digit1)
val LayoutContainer.digit2: TextView get() = findView(R.id.digit2)
val LayoutContainer.digit3: TextView get() = findView(R.id.digit3)
val LayoutContainer.digit4: TextView get() = findView(R.id.digit4)
val LayoutContainer.digit5: TextView get() = findView(R.id.digit5)
/**
 * The cast to the declared type happens when the property is read, so an id whose view has another
 * type fails there with ClassCastException.
 */
val LayoutContainer.hiddenDigitText: EditText get() = findView(R.id.hiddenDigitText)
