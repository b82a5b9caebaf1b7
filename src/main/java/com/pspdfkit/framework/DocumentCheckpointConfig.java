/*
 * Groups a maximum age and an interval, both in milliseconds, with a folder name; the nested
 * builder carries the default values.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

public final class DocumentCheckpointConfig {

    public final long maxAgeMillis;

    @NonNull
    public final String folderName;

    /**
     * Unlike the other two fields, this one is not final, so it can change after construction.
     */
    public long intervalMillis;

    private DocumentCheckpointConfig(long maxAgeMillis, @NonNull String folderName, long intervalMillis) {
        this.maxAgeMillis = maxAgeMillis;
        this.folderName = folderName;
        this.intervalMillis = intervalMillis;
    }

    public static final class CheckpointConfigBuilder {

        /**
         * 604800000 ms is 7 days (7 × 24 × 3600 × 1000).
         */
        public long maxAgeMillis = 604800000L;

        @NonNull
        public String folderName = "PSPDFDocumentCheckpoints";

        /**
         * 30000 ms is 30 seconds.
         */
        public long intervalMillis = 30000L;
    }
}
