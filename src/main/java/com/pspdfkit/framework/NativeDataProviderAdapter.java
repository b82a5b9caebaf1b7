/*
 * Exposes a native data provider through the DataProvider interface. Size, uid and reads are
 * passed straight through, while release and title are handled locally.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.providers.DataProvider;
import com.pspdfkit.framework.jni.NativeDataProvider;

public final class NativeDataProviderAdapter implements DataProvider {
   @NonNull
   private final NativeDataProvider nativeProvider;

   public NativeDataProviderAdapter(@NonNull NativeDataProvider nativeProvider) {
      this.nativeProvider = nativeProvider;
   }

   @Override
   public final long getSize() {
      return this.nativeProvider.getSize();
   }

   @Override
   @NonNull
   public final String getUid() {
      return this.nativeProvider.getUid();
   }

   @Override
   @NonNull
   public final byte[] read(long position, long length) {
      // The native read result becomes a plain byte array through its span view; position and
      // length are passed on unchecked.
      return this.nativeProvider.read(position, length).getSpanView();
   }

   @Override
   public final void release() {
   }

   @Override
   @Nullable
   public final String getTitle() {
      // No title is ever reported.
      return null;
   }
}
