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
 * Titles and passwords are matched to URIs by index; missing or shorter lists yield null for the
 * remaining entries.
 */
@JvmOverloads
internal fun fromUris(uris: List<Uri>, titles: List<String>? = null, passwords: List<String>? = null): List<DocumentSource> =
    uris.mapIndexed { index, fileUri -> DocumentSource(fileUri, titles?.getOrNull(index), passwords?.getOrNull(index)) }

/**
 * Same index pairing as fromUris, with null titles or passwords past the end of each list.
 */
@JvmOverloads
internal fun fromDataProviders(sources: List<DataProvider>, titles: List<String>? = null, passwords: List<String>? = null): List<DocumentSource> =
    sources.mapIndexed { index, dataProvider -> DocumentSource(dataProvider, titles?.getOrNull(index), passwords?.getOrNull(index)) }
