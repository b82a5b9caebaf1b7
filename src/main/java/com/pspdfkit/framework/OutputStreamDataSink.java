package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import com.pspdfkit.framework.jni.NativeDataSink;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Data sink that outputs data into an {@link OutputStream}. The data sink can be used in native code with an appropriate JNI wrapper.
 */
public final class OutputStreamDataSink extends NativeDataSink {

    /**
     * The output stream that we currently use.
     */
    @NonNull private OutputStream outputStream;

    /**
     * Creates a new {@link OutputStreamDataSink} that writes the data passed into it to the {@link OutputStream} specified.
     *
     * @param outputStream The OutputStream this DataSink will write to.
     */
    public OutputStreamDataSink(@NonNull OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    /**
     * I/O failures are reported to the native caller as false instead of being thrown.
     */
    @Override
    public final boolean writeData(@NonNull byte[] data) {
        try {
            outputStream.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The wrapped stream is closed only here, never after a failed write; no data can be written
     * afterwards.
     */
    @Override
    public final boolean finish() {
        try {
            outputStream.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
