// Stand-in for the PDF SDK's PdfVersion, which is not served: only the members the tree calls.
package com.pspdfkit.document;

/** PDF file format versions. */
public enum PdfVersion {
    PDF_1_0(1, 0), PDF_1_1(1, 1), PDF_1_2(1, 2), PDF_1_3(1, 3), PDF_1_4(1, 4), PDF_1_5(1, 5), PDF_1_6(1, 6), PDF_1_7(1, 7);

    private final int majorVersion;
    private final int minorVersion;

    PdfVersion(int majorVersion, int minorVersion) {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    /** RC4 40-bit keys up to PDF 1.3; 128-bit keys from PDF 1.4 on. */
    public int getMaxEncryptionKeyLength() {
        return compareTo(PDF_1_4) < 0 ? 40 : 128;
    }
}
