// Stand-in for the PDF SDK's AssetDataProvider, which is not served: only the members the tree calls.
package com.pspdfkit.document.providers;

import android.content.res.AssetManager;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;

/** Reads a document from the application's assets, through the context the SDK was initialised with. */
public class AssetDataProvider implements DataProvider, Parcelable {

    @NonNull private final String assetPath;
    @Nullable private byte[] data;

    public AssetDataProvider(@NonNull String assetPath) {
        this.assetPath = assetPath;
    }

    @NonNull
    public String getAssetPath() {
        return assetPath;
    }

    @NonNull
    private byte[] data() {
        if (data == null) {
            if (com.pspdfkit.PSPDFKit.getApplicationContext() == null) {
                throw new IllegalStateException("AssetDataProvider has no context to read " + assetPath);
            }
            AssetManager assets = com.pspdfkit.PSPDFKit.getApplicationContext().getAssets();
            try (InputStream in = assets.open(assetPath)) {
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                data = out.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException("Could not read asset " + assetPath, e);
            }
        }
        return data;
    }

    @Override
    public long getSize() {
        return data().length;
    }

    @NonNull
    @Override
    public String getUid() {
        return "asset:" + assetPath;
    }

    @NonNull
    @Override
    public byte[] read(long size, long offset) {
        byte[] all = data();
        int from = (int) Math.min(offset, all.length);
        int count = (int) Math.min(size, all.length - from);
        byte[] result = new byte[count];
        System.arraycopy(all, from, result, 0, count);
        return result;
    }

    @Override
    public void release() {
        data = null;
    }

    @Nullable
    @Override
    public String getTitle() {
        int slash = assetPath.lastIndexOf('/');
        return slash >= 0 ? assetPath.substring(slash + 1) : assetPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(assetPath);
    }

    public static final Creator<AssetDataProvider> CREATOR = new Creator<AssetDataProvider>() {
        @Override
        public AssetDataProvider createFromParcel(Parcel in) {
            return new AssetDataProvider(in.readString());
        }

        @Override
        public AssetDataProvider[] newArray(int size) {
            return new AssetDataProvider[size];
        }
    };
}
