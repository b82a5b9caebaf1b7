// Stand-in for the PDF SDK's NativePDFVersion, which is not served: only the members the tree calls.
package com.pspdfkit.framework.jni;

/** A PDF version as the core sees it. */
public final class NativePDFVersion {
    final byte mMajorVersion;
    final byte mMinorVersion;

    public NativePDFVersion(byte majorVersion, byte minorVersion) {
        this.mMajorVersion = majorVersion;
        this.mMinorVersion = minorVersion;
    }

    public byte getMajorVersion() {
        return mMajorVersion;
    }

    public byte getMinorVersion() {
        return mMinorVersion;
    }
}
