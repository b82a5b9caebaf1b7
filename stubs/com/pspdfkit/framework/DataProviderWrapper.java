// Stand-in for the PDF SDK's DataProviderWrapper, which is not served: only the members the tree calls.
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import com.pspdfkit.document.providers.DataProvider;
import com.pspdfkit.framework.jni.NativeDataDescriptor;
import com.pspdfkit.framework.jni.NativeDataProvider;

/** Hands a data provider to the core. */
public final class DataProviderWrapper extends NativeDataProvider {
    @NonNull private final DataProvider dataProvider;

    public DataProviderWrapper(@NonNull DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    @Override
    public long getSize() {
        return dataProvider.getSize();
    }

    @NonNull
    @Override
    public String getUid() {
        return dataProvider.getUid();
    }

    @NonNull
    @Override
    public NativeDataDescriptor read(long position, long length) {
        return new NativeDataDescriptor(dataProvider.read(position, length));
    }
}
