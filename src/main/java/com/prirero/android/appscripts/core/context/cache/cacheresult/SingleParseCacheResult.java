/*
 * Exposes a cache source of type T to scripts as either a string or an object, with subclasses
 * supplying the actual reads through readAsString and readAsObject. getAsString and getAsObject
 * memoize those reads, and the isString/isObject probes and the string()/object() accessors all go
 * through them. A successful probe therefore leaves the value cached for the accessor that
 * follows. Read failures become false from the probes and an IllegalArgumentException naming the
 * debug key from the accessors.
 */
package com.prirero.android.appscripts.core.context.cache.cacheresult;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.IOException;

public abstract class SingleParseCacheResult<T> extends DeprecatesFileSystemMethodsCacheResult {

    /**
     * Protected so that subclass read methods can parse it.
     */
    protected final T cacheSource;

    /**
     * Used only to build the exception messages in object() and string().
     */
    private final String cacheKeyForDebug;

    /**
     * Null means "not read yet", so a read that throws or returns null is attempted again on the
     * next call.
     */
    private String objectAsString;
    private Object convertedToObject;

    public SingleParseCacheResult(T cacheSource, String cacheKeyForDebug) {
        this.cacheSource = cacheSource;
        this.cacheKeyForDebug = cacheKeyForDebug;
    }

    /**
     * Reads the cache as an object once and reuses the result afterwards.
     */
    public Object getAsObject() throws IOException {
        if (convertedToObject == null) {
            convertedToObject = readAsObject();
        }
        return convertedToObject;
    }

    /**
     * Reads the cache as a string once and reuses the result afterwards.
     */
    public String getAsString() throws IOException {
        if (objectAsString == null) {
            objectAsString = readAsString();
        }
        return objectAsString;
    }

    protected ObjectMapper getObjectMapper() {
        return ObjectMapperFactory.getObjectMapper();
    }

    /**
     * @return true if cache can be converted into an object
     */
    @Override
    public boolean isObject() {
        boolean canBeConvertedToObject;
        try {
            // The value is discarded here; only whether the read throws matters, and a success
            // stays cached for object().
            getAsObject();
            canBeConvertedToObject = true;
        } catch (IOException e) {
            canBeConvertedToObject = false;
        }
        return canBeConvertedToObject;
    }

    /**
     * @return true if cache can be read into a {@link String}
     */
    @Override
    public boolean isString() {
        boolean canBeReadAsString;
        try {
            getAsString();
            canBeReadAsString = true;
        } catch (IOException e) {
            canBeReadAsString = false;
        }
        return canBeReadAsString;
    }

    @Override
    public Object object() throws IllegalArgumentException {
        try {
            return getAsObject();
        } catch (IOException e) {
            throw new IllegalArgumentException("Unable to convert cache to Object, key: " + cacheKeyForDebug + ", origin is ", e);
        }
    }

    @Override
    public String string() throws IllegalArgumentException {
        try {
            return getAsString();
        } catch (IOException e) {
            throw new IllegalArgumentException("Unable to convert cache to String, key: " + cacheKeyForDebug, e);
        }
    }


    /**
     * Throwing IOException is how a subclass signals that the source cannot be read in this form.
     */
    protected abstract Object readAsObject() throws IOException;

    protected abstract String readAsString() throws IOException;

}
