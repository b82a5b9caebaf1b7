/*
 * Custom frame that inflates the note image layout into itself and exposes its image, overlay and
 * progress bar children to callers.
 */
package com.prirero.android.notes.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import com.prirero.android.R

class NoteImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    FrameLayout(context, attrs, defStyle) {

    private val layoutResource: Int = R.layout.note_image_view

    val image: ImageView
    // Named apart from View.getOverlay() to avoid clashing with it
    val overlayView: View
    val progressBar: ProgressBar

    init {
        // Inflating with this view as root makes the layout's views its children, so the
        // findViewById lookups below must come after this call.
        inflate(context, layoutResource, this)

        // The casts throw if the layout puts views of another type under these ids.
        image = findViewById(R.id.image) as ImageView
        overlayView = findViewById(R.id.overlay)
        progressBar = findViewById(R.id.progressBar) as ProgressBar
    }
}
