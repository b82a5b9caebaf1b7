package com.prirero.android.utils

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature

/**
 * Holds the app's shared Jackson mapper. Documents from the server and the database carry more
 * fields than the models declare, so unknown properties are skipped; models that declare no
 * property (or hide all of them) still serialize as empty objects.
 */
object ObjectMapperFactory {

    @get:JvmName("objectMapperInstance")
    val objectMapper: ObjectMapper by lazy { createObjectMapper() }

    @JvmStatic
    fun getObjectMapper(): ObjectMapper = objectMapper

    private fun createObjectMapper(): ObjectMapper = ObjectMapper()
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
}
