// A stand-in for RxCache's RxCacheException (io.rx_cache2), which is not served: the error a cache
// read emits when it has no value for the key.
package io.rx_cache2;

public class RxCacheException extends RuntimeException {

    public RxCacheException(String message) {
        super(message);
    }

    public RxCacheException(String message, Throwable cause) {
        super(message, cause);
    }
}
