package com.prirero.android.utils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.deser.BeanDeserializerModifier;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.fasterxml.jackson.module.kotlin.KotlinModule;
import com.prirero.android.models.SpotManRowNavDoc;
import com.prirero.android.models.SpotManRowNavDocDeserializer;

/**
 * Holds the app's shared Jackson mapper. Null fields are left out when writing (a new document has
 * no "_rev" yet). Documents from the server and the database carry more
 * fields than the models declare, so unknown properties are skipped; models that declare no
 * property (or hide all of them) still serialize as empty objects. Spotman and enum nav rows are
 * read through {@link SpotManRowNavDocDeserializer}, so that one malformed row does not fail its
 * whole nav document. Kotlin models are read with their Kotlin defaults for the fields a document
 * leaves out.
 */
public final class ObjectMapperFactory {

    /**
     * The shared mapper; also read as a property from Kotlin.
     */
    public static final ObjectMapper objectMapper = createObjectMapper();

    private ObjectMapperFactory() {
    }

    /**
     * The same instance as the objectMapper field.
     */
    public static ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    private static ObjectMapper createObjectMapper() {
        SimpleModule rowsModule = new SimpleModule("SpotManRows");
        rowsModule.setDeserializerModifier(new BeanDeserializerModifier() {
            @Override
            public JsonDeserializer<?> modifyDeserializer(DeserializationConfig config, BeanDescription beanDesc,
                                                          JsonDeserializer<?> deserializer) {
                // Only an exact class match is wrapped; subclasses of SpotManRowNavDoc keep the
                // default deserializer.
                if (beanDesc.getBeanClass() == SpotManRowNavDoc.class) {
                    // Wraps the default deserializer, which still reads each row; the wrapper
                    // decides what happens to a row that fails.
                    return new SpotManRowNavDocDeserializer(deserializer);
                }
                return deserializer;
            }
        });

        // Script values reach the mapper as they are: a JS string built by concatenation is a
        // CharSequence (not a String) and is written as its text
        rowsModule.addSerializer(CharSequence.class, ToStringSerializer.instance);

        // Configured once here. Every caller shares this mapper, so a setting changed on it later
        // applies everywhere.
        return new ObjectMapper()
                .setSerializationInclusion(JsonInclude.Include.NON_NULL)
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
                .registerModule(rowsModule)
                .registerModule(new KotlinModule());
    }
}
