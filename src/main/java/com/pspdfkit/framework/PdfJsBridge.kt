/*
 * Bridges document script actions to a PdfFragment by implementing ActionDelegate callbacks for
 * dialogs, page navigation, URL opening, mail sharing and importing a push-button icon. Most
 * callbacks act on the fragment at once and return a success flag. The image import is a chain: an
 * asynchronous annotation lookup delivered on the main thread, then an ImagePicker, then
 * ButtonIconPickedListener, which decodes the picked image, sets it on the button and notifies the
 * fragment. pickedButton and pickedAnnotation are set just before the picker opens and cleared
 * through clearPickedState when the picker reports a pick, a cancel or an error.
 */
package com.pspdfkit.framework

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.net.Uri
import android.view.KeyEvent
import com.pspdfkit.R
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.WidgetAnnotation
import com.pspdfkit.annotations.actions.UriAction
import com.pspdfkit.document.image.BitmapUtils
import com.pspdfkit.document.image.ImagePicker
import com.pspdfkit.document.image.SimpleOnImagePickedListener
import com.pspdfkit.document.processor.PdfProcessorTask
import com.pspdfkit.document.sharing.DocumentSharingManager
import com.pspdfkit.document.sharing.SharingOptions
import com.pspdfkit.forms.PushButtonFormElement
import com.pspdfkit.ui.PdfFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

/**
 * Every callback reads the fragment's current document, context or activity at call time, so the
 * result depends on what the fragment has attached at that moment.
 */
internal class PdfJsBridge(private val fragment: PdfFragment) : ActionDelegate {

    companion object {
        /**
         * Tag under which the ImagePicker is registered with the fragment manager.
         */
        private const val JS_IMPORT_BUTTON_ICON_TAG = "JavaScript.IMAGE_PICKER_FRAGMENT_TAG"
    }

    /**
     * Temporary reference to picked button.
     */
    private var pickedButton: PushButtonFormElement? = null

    /**
     * Temporary reference to picked annotation.
     */
    private var pickedAnnotation: WidgetAnnotation? = null

    /**
     * Printing is not handled, always returns false.
     */
    override fun print(jsPrintParams: PrintOptions2): Boolean = false

    /**
     * Displays a dialog with a single OK button.
     */
    override fun showDialog(title: String, message: String): DialogResult {
        if (fragment.context == null) {
            // Without a context no dialog can be shown.
            return DialogResult.CANCEL
        }

        // The dialog is non-blocking: show() returns immediately and the user's later tap is never
        // reported back.
        AlertDialog.Builder(fragment.context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(ResourceStrings.getString(fragment.requireContext(), R.string.pspdf__ok), DismissClickListener)
            .setOnKeyListener(EnterKeyListener)
            .create()
            .show()

        // OK is returned as soon as the dialog is shown, before the user responds.
        return DialogResult.OK
    }

    // Returns the current page.
    override fun getCurrentPage(): Int = fragment.pageIndex

    // Navigates to the given page.
    override fun goToPage(pageIndex: Int): Boolean {
        fragment.setPageIndex(pageIndex, true)
        return true
    }

    /**
     * Opens the given URL by executing a URI action on the fragment.
     */
    override fun openUrl(url: String): Boolean {
        fragment.executeAction(UriAction(url))
        return true
    }

    /**
     * Shares the flattened document using the given mail parameters.
     */
    override fun sendEmail(jsMailParams: MailMessage2): Boolean {
        // A detached fragment, with no document or no activity, makes this report false and share
        // nothing.
        val document = fragment.document ?: return false
        val activity = fragment.activity ?: return false
        val sharingController = MailSharingController(activity, jsMailParams)
        // With FLATTEN, annotations are merged into the page content of the shared copy.
        DocumentSharingManager.shareDocument(sharingController, document, SharingOptions(PdfProcessorTask.AnnotationProcessingMode.FLATTEN))
        return true
    }

    /**
     * Lets the user pick an image from the gallery and sets it as the icon of the push button
     * whose annotation is found on the given page with the given id.
     */
    override fun goToPageRange(destinationPage: Int, id: Int): Boolean {
        // When the image import feature is disabled, the method returns false before any lookup
        // starts.
        if (!Analytics.getFeatures().isImageImportEnabled()) {
            return false
        }
        val document = fragment.document ?: return false
        val context = fragment.context ?: return false

        // The lookup runs asynchronously and is observed on the main thread, because the picker
        // and fragment manager are UI objects.
        document.annotationProvider.getAnnotationAsync(destinationPage, id)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Annotation> {

                override fun accept(annotation: Annotation) {
                    // Annotations that are not widgets are ignored without a log entry. Widgets
                    // whose form element is not a push button log a warning.
                    if (annotation is WidgetAnnotation) {
                        val formElement = annotation.formElement
                        if (formElement is PushButtonFormElement) {
                            // This is the button that we picked the Bitmap for.
                            pickedAnnotation = annotation
                            pickedButton = formElement

                            // The listener receives this element and annotation directly, so it
                            // does not depend on the picked fields that are cleared later.
                            ImagePicker(fragment.requireFragmentManager(), JS_IMPORT_BUTTON_ICON_TAG)
                                .apply {
                                    setOnImagePickedListener(createImagePickedListener(context, formElement, annotation))
                                }.startImageGallery()
                        } else {
                            Logger2.w(16, "PSPDFKit.JavaScript", "Can't import button icon: importButtonIcon action works only on push buttons.")
                        }
                    }
                }
            }, Consumer<Throwable> { throwable ->
                Logger2.e(16, "PSPDFKit.JavaScript", throwable, "Can't import button icon: annotation lookup failed.")
            })

        // True means only that the lookup was started. Lookup failures are only logged by the
        // error consumer.
        return true
    }

    private fun createImagePickedListener(context: Context,
                                          formElement: PushButtonFormElement,
                                          widgetAnnotation: WidgetAnnotation): ImagePicker.OnImagePickedListener {
        return ButtonIconPickedListener(this, context, formElement, widgetAnnotation)
    }

    /**
     * Called on every picker outcome, so stale references do not outlive one pick.
     */
    private fun clearPickedState() {
        pickedButton = null
        pickedAnnotation = null
    }

    /**
     * Carries the target button and its widget annotation from the picker to the asynchronous
     * bitmap decode.
     */
    internal class ButtonIconPickedListener(private val bridge: PdfJsBridge,
                                            private val context: Context,
                                            private val element: PushButtonFormElement,
                                            private val annotation: WidgetAnnotation) : SimpleOnImagePickedListener() {

        override fun onImagePicked(imageUri: Uri) {
            // State is cleared before decoding; the rest of the work uses this listener's own
            // fields.
            bridge.clearPickedState()
            // doFinally deletes the picker's temporary file after success, error or disposal
            // alike.
            BitmapUtils.decodeBitmapAsync(context, imageUri)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(TemporaryFileDeleter(imageUri))
                .subscribe(BitmapConsumer(), BitmapErrorLogger)
        }

        /**
         * Cancelling and unknown errors both leave the button unchanged.
         */
        override fun onImagePickerCancelled() = bridge.clearPickedState()
        override fun onImagePickerUnknownError() = bridge.clearPickedState()

        /**
         * Inner, so it reads the enclosing listener's context.
         */
        private inner class TemporaryFileDeleter(private val uri: Uri) : Action {
            override fun run() = ImagePicker.deleteTemporaryFile(context, uri)
        }

        private inner class BitmapConsumer : Consumer<Bitmap> {
            override fun accept(bitmap: Bitmap) {
                // The bitmap is set first, then the fragment is told the annotation changed so it
                // sees the new icon.
                element.setBitmap(bitmap)
                bridge.fragment.notifyAnnotationHasChanged(annotation)
            }
        }

        /**
         * A decode failure is only logged, and the button keeps its previous icon.
         */
        private object BitmapErrorLogger : Consumer<Throwable> {
            override fun accept(throwable: Throwable) {
                Logger2.e(16, "PSPDFKit.JavaScript", throwable, "Can't import button icon: Bitmap decoding failed.")
            }
        }
    }

    private object DismissClickListener : DialogInterface.OnClickListener {
        /**
         * Backs the dialog's single OK button.
         */
        override fun onClick(di: DialogInterface, i: Int) = di.dismiss()
    }

    private object EnterKeyListener : DialogInterface.OnKeyListener {

        override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
            // Enter dismisses the dialog and consumes the event. Any other key returns false, so
            // default handling, such as Back, still applies.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                dialog.dismiss()
                return true
            }
            return false
        }
    }
}
