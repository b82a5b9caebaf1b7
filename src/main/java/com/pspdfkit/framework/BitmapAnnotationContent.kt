package com.pspdfkit.framework

import android.graphics.Bitmap
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.framework.jni.NativeImageScaleMode
import com.pspdfkit.utils.Size
import java.io.ByteArrayOutputStream
import kotlin.math.abs
import kotlin.math.ceil

/**
 * Defines a bitmap attached to an annotation.
 */
class BitmapAnnotationContent private constructor(val annotation: Annotation) : AnnotationContent() {

  /**
   * Holds pending bitmap data until commit succeeds; commit then clears it and keeps only
   * imageResourceId.
   */
  private var bitmap: Bitmap? = null
  private var compressedData: ByteArray? = null
  @JvmField internal var imageResourceId: String? = null
  @JvmField internal var modified: Boolean = false

  /**
   * Creates a bitmap content for the given annotation.
   *
   * @param annotation Annotation to add bitmap to.
   * @param compressedBitmap Compressed bitmap data.
   */
  constructor(annotation: Annotation, compressedBitmap: ByteArray) : this(annotation) {
    compressedData = compressedBitmap
    needsApply = true
    hasContent = true
    modified = true
  }

  /**
   * Creates a bitmap content for the given annotation.
   *
   * @param annotation Annotation to add bitmap to.
   * @param bitmap The Bitmap to add.
   */
  constructor(annotation: Annotation, bitmap: Bitmap) : this(annotation) {
    this.bitmap = bitmap
    needsApply = true
    hasContent = true
    modified = true
  }

  /**
   * Creates a bitmap content for the given annotation.
   *
   * @param annotation Annotation to add bitmap to.
   * @param imageResourceId The image resource id to set as attached image for the given annotation.
   */
  constructor(annotation: Annotation, imageResourceId: String) : this(annotation) {
    // Content given by resource id is already stored, so needsApply and hasContent stay false.
    this.imageResourceId = imageResourceId
  }

  override fun commit(): Boolean {
    // Nothing is pending when the content came from a resource id, so commit returns false.
    if (bitmap != null || compressedData != null) {
      val nativeAnnotation = annotation.getInternal().getNativeAnnotation()
      if (annotation.isAttached && nativeAnnotation != null) {
        // Compressed data wins over the bitmap; a bitmap is encoded as JPEG at quality 99, which
        // drops any alpha channel.
        val compressedBitmap = compressedData ?: bitmap?.let {
            val byteArrayOutputStream = ByteArrayOutputStream()
            it.compress(Bitmap.CompressFormat.JPEG, 99, byteArrayOutputStream)
            byteArrayOutputStream.toByteArray()
        } ?: throw NullPointerException()

        val bitmapDataProvider = DataProviderWrapper(MemoryPdfDataProvider(compressedBitmap))
        annotation.getInternal().getNativeResourceManager().setImageResource(nativeAnnotation, null, null, NativeImageScaleMode.SCALE_TO_FILL, bitmapDataProvider)
        imageResourceId = annotation.getInternal().getNativeResourceManager().findImageResource(nativeAnnotation)
        // An empty or null id means the native side did not store the image; pending data is kept
        // so commit can be tried again.
        if (!imageResourceId.isNullOrEmpty()) {
          needsApply = false
          bitmap = null
          compressedData = null
          return true
        }
        PdfLog.log(7, "PSPDFKit.Annotations", "Couldn't set annotation bitmap")
      }
    }
    return false
  }

  /**
   * Retrieves the content as a Bitmap.
   *
   * @return The retrieved Bitmap.
   */
  fun loadBitmap(): Bitmap? {
    var bitmap = bitmap

    // A bitmap not yet committed is returned directly, without touching native resources.
    if (bitmap != null) {
      return bitmap
    }

    val nativeAnnotation = annotation.getInternal().getNativeAnnotation()

    if (imageResourceId != null && annotation.isAttached && nativeAnnotation != null) {
      val imageInformation = annotation.getInternal().getNativeResourceManager().getImageInformation(nativeAnnotation, imageResourceId!!)
      imageInformation ?: return null

      // Without an original size the rect size is used, with abs so an inverted rect still gives a
      // positive size.
      val bitmapSize = imageInformation.originalSize ?: Size(
          abs(imageInformation.rect.width()),
          abs(imageInformation.rect.height())
      )

      // Sizes are rounded up, so 10.2 by 5.0 gives a 11 by 5 bitmap that the image fits inside.
      bitmap = Bitmap.createBitmap(
          ceil(bitmapSize.width.toDouble()).toInt(),
          ceil(bitmapSize.height.toDouble()).toInt(),
          Bitmap.Config.ARGB_8888
      )
      val imageResource = annotation.getInternal().getNativeResourceManager().getImageResource(nativeAnnotation, imageResourceId!!, bitmap)

      if (imageResource.hasError) {
        PdfLog.log(7, "PSPDFKit.Annotations", "Couldn't retrieve annotation bitmap: %s", imageResource.errorString)
        return null
      } else {
        return bitmap
      }
    }

    return null
  }
}
