/*
 * Copies a stream into this file, replacing its content and closing both streams.
 */
@file:JvmName("LegalRequirementsManagerImplFileKt")

package com.prirero.android.legalrequirements

import java.io.File
import java.io.InputStream

fun File.copyInputStreamToFile(inputStream: InputStream) {
	inputStream.use { input ->
		this.outputStream().use { fileOut ->
			input.copyTo(fileOut)
		}
	}
}
