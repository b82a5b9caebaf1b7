/*
 * Once the document has been prepared for sharing, builds a PDF send intent. The intent carries
 * recipients, subject and body from the mail parameters. It is narrowed to mail apps and launched
 * through a chooser. If no app can handle it, the missing-application notification is sent
 * instead.
 */
package com.pspdfkit.framework

import android.content.Context
import android.net.Uri

import androidx.core.app.ShareCompat

import com.pspdfkit.document.sharing.DefaultDocumentSharingController
import com.pspdfkit.document.sharing.DocumentSharingIntentHelper

/**
 * A [DefaultDocumentSharingController] that shares the prepared document through a mail app,
 * prefilled with the given mail parameters.
 */
internal class MailSharingController(context: Context, private val mailParams: MailMessage2) :
    DefaultDocumentSharingController(context) {
  override fun onDocumentPrepared(shareUri: Uri) {
    // Without a context no intent can be built or started, so the callback does nothing.
    val context = context ?: return
    // Recipient fields are semicolon-separated, so a value with one semicolon yields two
    // recipients. A null field becomes an empty array, and a null subject or message becomes empty
    // text.
    val defaultIntent =
        ShareCompat.IntentBuilder.from(DrawableTintHelper.getActivity(context)!!)
            .setType("application/pdf")
            .addStream(shareUri)
            .addEmailTo(mailParams.to?.split(";")?.toTypedArray() ?: emptyArray())
            .addEmailBcc(mailParams.bcc?.split(";")?.toTypedArray() ?: emptyArray())
            .addEmailCc(mailParams.cc?.split(";")?.toTypedArray() ?: emptyArray())
            .setSubject(mailParams.subject ?: "")
            .setText(mailParams.message ?: "")
            .intent
    val shareIntent =
        DocumentSharingIntentHelper.createChooser(
            DocumentSharingIntentHelper.queryMailToActivities(
                context,
                defaultIntent,
            ),
            null,
        )
    // A null chooser means no mail activity matched the intent.
    if (shareIntent == null) {
      notifyNoApplicationFoundForSharing()
    } else {
      context.startActivity(shareIntent)
    }
  }
}
