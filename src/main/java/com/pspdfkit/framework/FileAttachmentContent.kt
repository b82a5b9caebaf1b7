package com.pspdfkit.framework

import android.text.TextUtils
import com.pspdfkit.annotations.FileAnnotation
import com.pspdfkit.document.files.EmbeddedFileSource
import com.pspdfkit.framework.jni.NativeFileResourceInformation
import java.util.Date

/**
 * Defines a file to be attached to the annotation by a FileAttachment annotation.
 */
class FileAttachmentContent private constructor(private val annotation: FileAnnotation) : AnnotationContent() {

  private var fileSource: EmbeddedFileSource? = null
  @JvmField internal var attachedFile: AttachedFile? = null

  /**
   * Creates a file attachment content for the given annotation.
   *
   * @param annotation Annotation to add the file resource to.
   * @param fileSource [EmbeddedFileSource] of the file to add.
   */
  constructor(annotation: FileAnnotation, fileSource: EmbeddedFileSource) : this(annotation) {
    this.fileSource = fileSource
    needsApply = true
    hasContent = true
  }

  /**
   * Creates a file attachment content for the given annotation from an existing file resource.
   *
   * @param annotation Annotation to add the file resource to.
   * @param resourceId The id of the existing file resource.
   */
  constructor(annotation: FileAnnotation, resourceId: String) : this(annotation) {
    this.attachedFile = AttachedFile(annotation, resourceId)
  }

  override fun commit(): Boolean {
    // Only content made from a file source is committed; the annotation must be attached so a
    // native annotation and document exist.
    if (annotation.isAttached && fileSource != null) {
      val nativeAnnotation = annotation.getInternal().getNativeAnnotation()
      val internalDocument = annotation.getInternal().getInternalDocument()
      if (nativeAnnotation != null && internalDocument != null) {
        val fileDataProvider = fileSource!!.dataProvider
        val wrapper = DataProviderWrapper(fileDataProvider)

        val fileName = fileSource!!.fileName
        // A size of -1 means unknown and is passed as null.
        val fileSize = if (fileSource!!.fileSize != -1L) fileSource!!.fileSize else null
        val fileDescription = fileSource!!.fileDescription

        // The creation time of the resource is set to the moment of commit.
        val resourceInformation = NativeFileResourceInformation(fileName, fileSize, null, fileDescription, Date())
        val resourceId = internalDocument.annotationProvider.nativeManager.createFileResource(nativeAnnotation, wrapper, resourceInformation)

        // On success the source is released and the new resource id is kept; on failure the source
        // stays for a later attempt.
        if (!TextUtils.isEmpty(resourceId)) {
          attachedFile = AttachedFile(annotation, resourceId)
          fileSource = null
          needsApply = false
          return true
        } else {
          PdfLog.log(7, "PSPDFKit.Annotations", "Couldn't attach file to annotation.")
        }
      }
    }

    return false
  }
}
