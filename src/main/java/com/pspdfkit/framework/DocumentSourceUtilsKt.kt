@file:JvmName("DocumentSourceUtilsKt")

package com.pspdfkit.framework

import android.net.Uri
import com.pspdfkit.document.DocumentSource
import com.pspdfkit.document.providers.DataProvider

/**
 * A file URI takes precedence over a data provider; returns null when neither is set.
 */
internal fun DocumentSource.resolveTitle(): String? = when {
    fileUri != null -> AssetFiles.getFileName(fileUri!!)
    dataProvider != null -> dataProvider!!.title
    else -> null
}

/**
 * Passwords are matched to URIs by index; a missing or shorter list yields null for the remaining
 * entries. DocumentSource takes no title, so titles are not applied.
 */
@JvmOverloads
internal fun fromUris(uris: List<Uri>, titles: List<String>? = null, passwords: List<String>? = null): List<DocumentSource> =
    uris.mapIndexed { index, fileUri -> DocumentSource(fileUri, passwords?.getOrNull(index), null) }

/**
 * Same index pairing as fromUris, with null passwords past the end of the list.
 */
@JvmOverloads
internal fun fromDataProviders(sources: List<DataProvider>, titles: List<String>? = null, passwords: List<String>? = null): List<DocumentSource> =
    sources.mapIndexed { index, dataProvider -> DocumentSource(dataProvider, passwords?.getOrNull(index), null) }
