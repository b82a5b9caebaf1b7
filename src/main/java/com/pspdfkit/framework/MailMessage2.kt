package com.pspdfkit.framework

/**
 * Mail action parameters.
 */
class MailMessage2(
    val to: String? = null,
    val cc: String? = null,
    val bcc: String? = null,
    val subject: String? = null,
    val message: String? = null
)
