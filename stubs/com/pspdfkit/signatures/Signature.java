// Stand-in for the PDF SDK's Signature, which is not served: only the members the tree calls.
package com.pspdfkit.signatures;

import android.graphics.PointF;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/** A drawn signature: ink lines with colour and width, its signer and biometric data. */
public final class Signature {
    private final long id;
    @ColorInt private final int inkColor;
    private final float lineWidth;
    @NonNull private final List<List<PointF>> lines;
    @Nullable private final String signerIdentifier;
    @Nullable private final BiometricSignatureData biometricData;

    private Signature(long id, @ColorInt int inkColor, float lineWidth, @NonNull List<List<PointF>> lines,
                      @Nullable String signerIdentifier, @Nullable BiometricSignatureData biometricData) {
        this.id = id;
        this.inkColor = inkColor;
        this.lineWidth = lineWidth;
        List<List<PointF>> copy = new ArrayList<>(lines.size());
        for (List<PointF> line : lines) {
            copy.add(new ArrayList<>(line));
        }
        this.lines = copy;
        this.signerIdentifier = signerIdentifier;
        this.biometricData = biometricData;
    }

    @NonNull
    public static Signature create(@ColorInt int inkColor, float lineWidth, @NonNull List<List<PointF>> lines,
                                   @Nullable String signerIdentifier, @Nullable BiometricSignatureData biometricData) {
        return new Signature(-1L, inkColor, lineWidth, lines, signerIdentifier, biometricData);
    }

    @NonNull
    public static Signature create(long id, @ColorInt int inkColor, float lineWidth, @NonNull List<List<PointF>> lines,
                                   @Nullable String signerIdentifier, @Nullable BiometricSignatureData biometricData) {
        return new Signature(id, inkColor, lineWidth, lines, signerIdentifier, biometricData);
    }

    public long getId() {
        return id;
    }

    @ColorInt
    public int getInkColor() {
        return inkColor;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    @NonNull
    public List<List<PointF>> getLines() {
        return lines;
    }

    @Nullable
    public String getSignerIdentifier() {
        return signerIdentifier;
    }

    @Nullable
    public BiometricSignatureData getBiometricData() {
        return biometricData;
    }
}
