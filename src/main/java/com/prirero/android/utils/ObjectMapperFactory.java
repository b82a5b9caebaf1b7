package com.prirero.android.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * Holds the app's shared Jackson mapper. Documents from the server and the database carry more
 * fields than the models declare, so unknown properties are skipped; models that declare no
 * property (or hide all of them) still serialize as empty objects.
 */
public final class ObjectMapperFactory {

    /**
     * The shared mapper; also read as a property from Kotlin.
     */
    public static final ObjectMapper objectMapper = createObjectMapper();

    private ObjectMapperFactory() {
    }

    public static ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    private static ObjectMapper createObjectMapper() {
        return new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
    }
}
