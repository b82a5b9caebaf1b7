/*
 * Decodes a captured photo from raw bytes or a content Uri as a background task, downsamples it
 * against the view size and writes it as a JPEG to targetFile. Byte data also goes through
 * optional cropping to the on-screen preview rectangle and a rotation, mirrored for the front
 * camera, while Uri photos are written as decoded. doInBackground stores the final bitmap in
 * photoBitmap, which onSuccess hands to PhotoProcessorCallback, and onError forwards a throwable
 * to the same callback.
 */
package com.prirero.android.camera.task

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.net.Uri
import com.prirero.android.concurrent.SimpleTask
import timber.log.Timber
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

class PhotoProcessor(
    private val context: Context?,
    private val targetFile: File,
    private val photoUri: Uri?,
    private val photoProcessorCallback: PhotoProcessorCallback,
    private val photoByteData: ByteArray?,
    private val isCroppingEnabled: Boolean,
    private val previewOrientation: Int,
    private val isFrontFacing: Boolean,
    private val cameraPreviewMeasuredWidth: Int,
    private val cameraPreviewMeasuredHeight: Int,
    private val screenPreviewRect: Rect?,
    private val viewHeight: Int,
    private val viewWidth: Int
) : SimpleTask() {

    /**
     * Shared between doInBackground and onSuccess; it stays null until a bitmap has been written,
     * and onSuccess dereferences it with !!.
     */
    private var photoBitmap: Bitmap? = null

    /**
     * Maps screenPreviewRect from preview coordinates into bitmap pixels and cuts that region out;
     * with no rect the input comes back unchanged, and a rect scaled past the bitmap's bounds
     * makes createBitmap throw IllegalArgumentException, which the caller catches.
     */
    @Throws(IllegalArgumentException::class)
    private fun getCroppedBitmap(original: Bitmap?): Bitmap? {

        var cropped = original

        if (screenPreviewRect != null) {
            // Bitmap and preview share an orientation (both landscape or both portrait), so axes
            // map directly: a 2000x1500 bitmap over a 1000x750 preview gives scales of 2, and rect
            // left 100 becomes x 200.
            if (cropped!!.width >= cropped.height && cameraPreviewMeasuredWidth >= cameraPreviewMeasuredHeight
                || cropped.width < cropped.height && cameraPreviewMeasuredWidth < cameraPreviewMeasuredHeight
            ) {
                val xScale = cropped.width.toFloat() / cameraPreviewMeasuredWidth
                val yScale = cropped.height.toFloat() / cameraPreviewMeasuredHeight

                cropped = Bitmap.createBitmap(
                    cropped,
                    Math.round(screenPreviewRect.left * xScale),
                    Math.round(screenPreviewRect.top * yScale),
                    Math.round(screenPreviewRect.width() * xScale),
                    Math.round(screenPreviewRect.height() * yScale)
                )
            } else {
                // Orientations differ, so axes are swapped: a 1500x2000 bitmap over a 1000x750
                // preview gives xScale 1500/750 = 2, and the rect's top and height supply x and
                // width.
                val xScale = cropped.width.toFloat() / cameraPreviewMeasuredHeight
                val yScale = cropped.height.toFloat() / cameraPreviewMeasuredWidth

                cropped = Bitmap.createBitmap(
                    cropped,
                    Math.round(screenPreviewRect.top * xScale),
                    Math.round(screenPreviewRect.left * yScale),
                    Math.round(screenPreviewRect.height() * xScale),
                    Math.round(screenPreviewRect.width() * yScale)
                )
            }
        }

        return cropped
    }

    @Throws(Exception::class)
    override fun doInBackground() {

        if (context == null) {
            return
        }

        // Creating the stream creates or truncates targetFile before the source is checked; the
        // no-source and catch paths close it before throwing.
        val fos = FileOutputStream(targetFile)
        val bitmap: Bitmap?

        val options = BitmapFactory.Options()
        val boundaryOptions = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }

        val boundariesStream: InputStream?
        var dataStream: InputStream? = null

        when {
            photoByteData != null -> {
                // Only the dimensions are decoded into boundaryOptions; byte data needs no stream,
                // so boundariesStream is just null.
                boundariesStream = BitmapFactory.decodeByteArray(photoByteData, 0, photoByteData.size, boundaryOptions).let { null }
            }
            photoUri != null -> {
                // Two streams are opened because decoding the bounds reads through the first one,
                // leaving the second for the full decode.
                boundariesStream = context.contentResolver.openInputStream(photoUri)
                dataStream = context.contentResolver.openInputStream(photoUri)
                BitmapFactory.decodeStream(boundariesStream, null, boundaryOptions)
            }
            else -> {
                fos.close()
                throw Exception("Unable to determine source of photo.")
            }
        }

        // Ratio of source pixels to view pixels, e.g. 4000x3000 / (1000x1000) = 12, so log2(12) ≈
        // 3.58 floors to inSampleSize 3; a zero view dimension makes this integer division throw
        // ArithmeticException.
        val npot = boundaryOptions.outHeight * boundaryOptions.outWidth / (viewHeight * viewWidth)

        if (npot > 1) {
            val exponent = Math.log10(npot.toDouble()) / Math.log10(2.0)
            options.inSampleSize = Math.floor(exponent).toInt()
        } else {
            options.inSampleSize = 1
        }

        options.inPurgeable = true
        // 16 KiB scratch buffer for the decoder.
        options.inTempStorage = ByteArray(16 * 1024)

        // Uri photos are compressed as decoded, with no cropping or rotation.
        if (photoUri != null) {
            bitmap = BitmapFactory.decodeStream(dataStream, null, options)
            bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, fos)

            // photoBitmap is set whether or not cropping is enabled, so onSuccess always has a
            // bitmap.
            photoBitmap = bitmap
        } else try {
            var normalBitmap: Bitmap? = BitmapFactory.decodeByteArray(
                photoByteData, 0,
                photoByteData!!.size, options
            )

            // If cropping fails, the error is logged and the uncropped bitmap continues through
            // rotation.
            if (isCroppingEnabled) {
                try {
                    normalBitmap = getCroppedBitmap(normalBitmap)
                } catch (e: IllegalArgumentException) {
                    Timber.e(e, "Unable to crop taken image.")
                }
            }

            val matrix = Matrix()

            if (isFrontFacing) {
                val config = context.resources.configuration
                val isPortrait = config.orientation == Configuration.ORIENTATION_PORTRAIT
                // Front camera in portrait adds 180 degrees, e.g. previewOrientation 90 gives (90
                // + 180) % 360 = 270.
                val offset = if (isPortrait) 180 else 0

                matrix.setRotate(((previewOrientation + offset) % 360).toFloat())

                // flip the image because of the mirror effect
                matrix.postScale(-1f, 1f)
            } else {
                matrix.setRotate(previewOrientation.toFloat())
            }

            bitmap = Bitmap.createBitmap(
                normalBitmap!!, 0, 0, normalBitmap.width,
                normalBitmap.height, matrix, true
            )

            bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, fos)

            // createBitmap may return its source when nothing changes, so the original is recycled
            // only when a new bitmap was made.
            if (normalBitmap != bitmap) {
                normalBitmap.recycle()
            }

            photoBitmap = bitmap
        } catch (e: Exception) {
            Timber.e(e)
            // The stream is closed before rethrowing so the file handle is released on failure.
            fos.close()
            throw e
        }

        fos.close()
    }

    override fun onError(t: Throwable) {
        photoProcessorCallback.onPhotoProcessorError(t)
    }

    override fun onSuccess() {
        photoProcessorCallback.onPhotoProcessorSuccess(photoBitmap!!)
    }

    interface PhotoProcessorCallback {
        fun onPhotoProcessorSuccess(result: Bitmap)
        fun onPhotoProcessorError(throwable: Throwable)
    }
}
